/*
 * Binds one conversation to a callback, and each invoke passes that same stored conversation to
 * the callback.
 */
package com.dormeren.smartms.contact.viewModel

import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation

internal class ConversationChangedNotifier(
    private val conversationChangedCallback: (STWConversation) -> Unit,
    private val conversation: STWConversation
) {
    suspend operator fun invoke() {
        conversationChangedCallback(conversation)
    }
}
