/*
 * Message event with no payload beyond one ConversationsEvent string.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.events

data class ConversationsUpdated(@ConversationsEvent val eventType: String) : MessageEvents() {
    init {
        type = eventType
    }
}
