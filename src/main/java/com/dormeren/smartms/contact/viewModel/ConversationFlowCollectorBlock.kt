/*
 * Collects the messages API's conversation flow for one id and sends every emitted conversation
 * through a ConversationCollector to the callback.
 */
package com.dormeren.smartms.contact.viewModel

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation

internal class ConversationFlowCollectorBlock(
    private val context: Context,
    private val id: Int,
    private val conversationChangedCallback: (STWConversation) -> Unit
) {
    /**
     * collect suspends while the flow keeps emitting, returns when the flow completes, and ends
     * early if the coroutine is cancelled or the flow fails.
     */
    suspend operator fun invoke() {
        (STWMessagesApi.getConversationByIdAsFlow(context, id).collect(
            ConversationCollector(
                conversationChangedCallback
            )
        ))
    }
}
