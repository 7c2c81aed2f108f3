/*
 * Streams the recipients of one conversation, keeps only those that are STWContact, and pushes
 * each emitted list into the view model, its binding and a caller callback.
 * collectMembersOfConversation builds the filtered flow and hands it to
 * MembersOfConversationCollector. Its emit stores the list on the view model in the collecting
 * context, then switches to Dispatchers.Main to update the binding and call the callback. The
 * collect call suspends until the flow completes or the calling coroutine is cancelled.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

internal class MembersOfConversationCollector(
    private val viewModel: BaseMessagingViewModel,
    private val context: Context,
    private val onMembersOfConversationChanged: (List<STWContact>?) -> Unit
) : FlowCollector<List<STWContact>?> {

    override suspend fun emit(value: List<STWContact>?) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("BaseMessagingViewModel", "getMembersOfConversation"),
            "MESSAGE",
            "getRecipientsInConversationAsFlow members size ${value?.size}"
        )
        // The field is set before the main-thread switch, so it already holds the new list when
        // the binding and the callback run.
        viewModel.membersOfConversation = value
        // The binding and the callback are updated on the main thread
        withContext(Dispatchers.Main) {
            viewModel.conversationBinding.setMembers(
                context,
                value,
                isWalkieTalkieAllowed = viewModel.isWalkieTalkieAllowed().value,
                isConferenceCallAllowed = viewModel.isConferenceCallAllowed().value
            )
            onMembersOfConversationChanged(value)
        }

    }
}

/**
 * To collect members of conversation
*/
suspend fun CoroutineScope.collectMembersOfConversation(
    context: Context,
    id: Int,
    model: BaseMessagingViewModel,
    onMembersOfConversationChangedCallback: (List<STWContact>?) -> Unit
) {
    // filterIsInstance drops recipients that are not STWContact, so the collector always receives
    // a list, possibly empty, never null from this path.
    STWMessagesApi.getRecipientsInConversationAsFlow(
        context,
        id
    ).map { recipients -> recipients.filterIsInstance<STWContact>() }.collect(
        MembersOfConversationCollector(
            model,
            context,
            onMembersOfConversationChangedCallback
        )
    )
}
