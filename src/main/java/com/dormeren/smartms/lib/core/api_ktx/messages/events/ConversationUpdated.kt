/*
 * Message event that names a conversation id and one ConversationUpdatedEvent string.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.events

data class ConversationUpdated(val conversationId: Int,
                                @ConversationUpdatedEvent val eventType: String) : MessageEvents() {
    init {
        type = eventType
    }
}
