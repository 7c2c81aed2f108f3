/*
 * Event carrying a message update's conversation and message ids.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.events

data class MessageUpdated(val conversationId: Int,
                          val messageId: Int,
                          @MessageUpdatedEvent val eventType: String) : MessageEvents() {
    init {
        // Copies eventType into the inherited type.
        this.type = eventType
    }
}
