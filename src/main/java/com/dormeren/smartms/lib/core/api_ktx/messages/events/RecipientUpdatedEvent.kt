package com.dormeren.smartms.lib.core.api_ktx.messages.events

import androidx.annotation.StringDef
import com.dormeren.smartms.lib.core.api_ktx.messages.events.RecipientUpdatedEvent.Companion.RECIPIENT_ADDED
import com.dormeren.smartms.lib.core.api_ktx.messages.events.RecipientUpdatedEvent.Companion.RECIPIENT_LEFT
import com.dormeren.smartms.lib.core.api_ktx.messages.events.RecipientUpdatedEvent.Companion.RECIPIENT_REMOVED

/**
 * Allow check change in isPartOfTheConversation field in JSONObject
 */
@StringDef(RECIPIENT_ADDED, RECIPIENT_REMOVED, RECIPIENT_LEFT)
annotation class RecipientUpdatedEvent {
    /**
     * Removed and left are separate values, so a listener can tell whether a recipient was taken
     * out of a group or left it.
     */
    companion object {
        /**
         * Sent when a new recipient has been added
         */
        const val RECIPIENT_ADDED = "conversation.recipient.added"
        /**
         * Sent when a recipient has been removed from a group
         */
        const val RECIPIENT_REMOVED = "conversation.recipient.removed"
        /**
         * Sent when a recipient left a group
         */
        const val RECIPIENT_LEFT = "conversation.recipient.left"
    }
}
