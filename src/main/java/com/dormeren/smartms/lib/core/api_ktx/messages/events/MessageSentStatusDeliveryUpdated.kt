/*
 * Message event giving the delivery status of a sent message, with deliveredTo and failReason that
 * may be null.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.events

data class MessageSentStatusDeliveryUpdated(val conversationId: Int,
                                            val messageId: Int,
                                            val deliveredTo: String?,
                                            val failReason: String?,
                                            @MessageSentStatusUpdatedEvent val eventType: String) : MessageEvents() {
    /**
     * Copies eventType into the inherited type, as in the other MessageEvents subclasses.
     */
    init {
        type = eventType
    }
}
