/*
 * Message event for a single received message, with its ids and an optional initiator number.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.events

/**
 * noNotification is carried as received, for the consumer to decide whether to show a
 * notification.
 */
data class MessageReceived(val conversationId: Int,
                           val messageId: Int,
                           val noNotification: Boolean,
                           val initiatorNumber: String?,
                           @MessageReceivedEvent val eventType: String) : MessageEvents() {
    /**
     * Copies eventType into the inherited type.
     */
    init {
        type = eventType
    }
}
