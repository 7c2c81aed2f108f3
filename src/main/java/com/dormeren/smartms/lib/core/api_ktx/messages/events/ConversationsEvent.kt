/*
 * Gives the allowed event strings for ConversationsUpdated, which concern the whole conversation
 * list rather than one conversation.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.events

import androidx.annotation.StringDef

@Retention(AnnotationRetention.RUNTIME)
@StringDef(value = [ConversationsEvent.Companion.CONVERSATION_LIST_RECEIVED,
    ConversationsEvent.Companion.MESSAGE_AUTO_DELETION_TASK_COMPLETED])
/**
 * Runtime retention plus StringDef limits annotated strings to the two constants below.
 */
annotation class ConversationsEvent {

    companion object {
        const val CONVERSATION_LIST_RECEIVED = "conversation.list.received"
        const val MESSAGE_AUTO_DELETION_TASK_COMPLETED = "message.auto.deletion.task.completed"
    }
}
