/*
 * Watches the admin list of one conversation while the lifecycle is at least STARTED and mirrors
 * each emission into the view model's binding, its adminsOfConversation field and the caller's
 * callback. repeatOnLifecycle cancels collection when the lifecycle drops below STARTED and starts
 * a fresh one when it returns. It returns only once the lifecycle is destroyed, so the caller's
 * coroutine stays suspended until then.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.content.Context
import android.util.Pair
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun observeAdminsOfConversation(
    lifecycle: Lifecycle,
    context: Context,
    conversationId: Int,
    viewModel: BaseMessagingViewModel,
    onAdminsOfConversationChanged: (List<STWSingleContact>?) -> Unit
) {
    lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
        STWMessagesApi.getAdminsOfConversationAsFlow(
            context,
            conversationId
        ).collect(object : FlowCollector<List<STWSingleContact>?> {
            override suspend fun emit(value: List<STWSingleContact>?) {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "BaseMessagingViewModel",
                        "getAdminsOfConversation"
                    ),
                    "MESSAGE",
                    "getAdminsOfConversationAsFlow admins size ${value?.size}"
                )
                // There is no dispatcher switch here: the binding update runs in the collecting
                // context, and it happens before adminsOfConversation is assigned.
                viewModel.conversationBinding.setAdmins(
                    context,
                    value,
                    isWalkieTalkieAllowed = viewModel.isWalkieTalkieAllowed().value,
                    isConferenceCallAllowed = viewModel.isConferenceCallAllowed().value
                )
                viewModel.adminsOfConversation = value
                onAdminsOfConversationChanged(value)
            }
        })
    }
}
