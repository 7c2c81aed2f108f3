/*
 * Voip message event carrying conversation id, message id and direction.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.events

data class MessageVoipEvents(val conversationId: Int,
                             val messageId: Int,
                             val isOutgoing: Boolean,
                             @MessageVoipEvent val eventType: String) : MessageEvents() {
    init {
        // Copies eventType into the inherited type.
        this.type = eventType
    }
}
