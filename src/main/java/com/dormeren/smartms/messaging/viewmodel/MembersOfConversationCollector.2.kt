package com.dormeren.smartms.messaging.viewmodel

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import kotlinx.coroutines.CoroutineScope

/**
 * To collect members of conversation
*/
suspend fun CoroutineScope.collectMembersOfConversation(
    context: Context,
    id: Int,
    model: BaseMessagingViewModel,
    onMembersOfConversationChangedCallback: ((String) -> Unit)
) {
    // Suspends until the recipients flow completes or the calling coroutine is cancelled; each
    // emitted recipients value goes to the collector the model supplies.
    STWMessagesApi.getRecipientsInConversationAsFlow(
        context,
        id
    ).collect(
        model.getMembersOfConversationCollector(
            model,
            context,
            onMembersOfConversationChangedCallback
        )
    )
}
