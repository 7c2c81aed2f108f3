/*
 * Takes each conversation a flow emits and hands it to the callback on the main dispatcher,
 * building a new notifier for every value.
 */
package com.dormeren.smartms.contact.viewModel

import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class ConversationCollector(
    private val conversationChangedCallback: (STWConversation) -> Unit
) :
    FlowCollector<STWConversation> {

    override suspend fun emit(value: STWConversation) {
        // The callback runs on the main thread, and emit waits for it to return, so values reach
        // it in order.
        withContext(Dispatchers.Main) {
            ConversationChangedNotifier(
                conversationChangedCallback,
                value
            ).invoke()
        }
    }
}
