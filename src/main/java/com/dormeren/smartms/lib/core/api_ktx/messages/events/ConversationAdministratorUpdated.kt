/*
 * Message event that reports a conversation's administrator numbers and initiator number, either
 * of which may be null.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.events

data class ConversationAdministratorUpdated(val conversationId: Int,
                                            val administratorNumbers: List<String>?,
                                            val initiatorNumber: String?,
                                            @RecipientAdminUpdatedEvent val eventType: String) : MessageEvents() {

    /**
     * The init block copies eventType into the inherited type, so a reader of type sees the same
     * string.
     */
    init {
        type = eventType
    }
}
