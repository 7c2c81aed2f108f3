/*
 * Message event that reports a conversation's updated group ids, recipient numbers and initiator
 * number, all of them nullable.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.events

data class ConversationRecipientUpdated(val conversationId: Int,
                                        val groupIds: List<Long>?,
                                        val recipientNumbers: List<String>?,
                                        val initiatorNumber: String?,
                                        @RecipientUpdatedEvent val eventType: String) : MessageEvents() {
    /**
     * The init block copies eventType into the inherited type, so generic event handlers can read
     * it.
     */
    init {
        type = eventType
    }
}
