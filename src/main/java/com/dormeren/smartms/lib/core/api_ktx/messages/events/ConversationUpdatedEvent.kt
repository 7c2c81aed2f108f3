/*
 * Gives the allowed event strings for ConversationUpdated: the name changed, closed, deleted, left
 * and list-message-received constants.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.events

import androidx.annotation.StringDef

/**
 * Runtime retention keeps this annotation readable by reflection, while StringDef lets Android
 * lint flag any string outside the listed constants.
 */
@Retention(AnnotationRetention.RUNTIME)
@StringDef(value = [
    ConversationUpdatedEvent.Companion.CONVERSATION_NAME_CHANGED,
    ConversationUpdatedEvent.Companion.CONVERSATION_CLOSED,
    ConversationUpdatedEvent.Companion.CONVERSATION_DELETED,
    ConversationUpdatedEvent.Companion.CONVERSATION_LEFT,
    ConversationUpdatedEvent.Companion.CONVERSATION_LIST_MESSAGE_RECEIVED])
annotation class ConversationUpdatedEvent {
    /**
     * Each value is a lowercase dotted string; a new one must be added both here and to the
     * StringDef list, or lint rejects it.
     */
    companion object {
        const val CONVERSATION_CLOSED = "conversation.closed"
        const val CONVERSATION_DELETED = "conversation.deleted"
        const val CONVERSATION_LEFT = "conversation.left"
        const val CONVERSATION_NAME_CHANGED = "conversation.name.changed"
        const val CONVERSATION_LIST_MESSAGE_RECEIVED = "conversation.list.message.received"
    }
}
