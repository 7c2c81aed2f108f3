/*
 * Watches one conversation by id while the lifecycle is at least RESUMED, storing each emission on
 * the view model, refilling the binding from it and forwarding it to the callback. Collection
 * restarts from scratch on each return to RESUMED and stops when the lifecycle falls below it. The
 * call returns only once the lifecycle is destroyed.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.content.Context
import android.util.Pair
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun observeConversation(
    lifecycle: Lifecycle,
    context: Context,
    conversationId: Int,
    viewModel: BaseMessagingViewModel,
    onConversationChanged: (STWConversation?) -> Unit
) {
    // The state here is RESUMED, not STARTED as for admins, so a paused but still visible screen
    // receives no conversation updates.
    lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
        STWMessagesApi.getConversationByIdAsFlow(
            context,
            conversationId
        ).collect(object : FlowCollector<STWConversation?> {
            override suspend fun emit(value: STWConversation?) {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "BaseMessagingViewModel",
                        "getConversation"
                    ),
                    "MESSAGE",
                    "getConversationByIdAsFlow"
                )
                viewModel.conversation = value
                // A null conversation leaves the binding as it was, but it is still stored on the
                // view model and passed to the callback.
                viewModel.conversation?.let {
                    viewModel.conversationBinding.fillAttributes(
                        context,
                        it,
                        isWalkieTalkieAllowed = viewModel.isWalkieTalkieAllowed().value,
                        isConferenceCallAllowed = viewModel.isConferenceCallAllowed().value,
                        isDispatcherAllowed = viewModel.isDispatcherAllowed().value,
                        isVideoConferenceAllowed = viewModel.isVideoConferenceAllowed().value
                    )
                }
                onConversationChanged(value)
            }
        })
    }
}
