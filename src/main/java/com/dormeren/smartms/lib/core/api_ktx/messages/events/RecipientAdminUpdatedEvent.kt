package com.dormeren.smartms.lib.core.api_ktx.messages.events

import androidx.annotation.StringDef
import com.dormeren.smartms.lib.core.api_ktx.messages.events.RecipientAdminUpdatedEvent.Companion.RECIPIENT_BECOME_ADMIN
import com.dormeren.smartms.lib.core.api_ktx.messages.events.RecipientAdminUpdatedEvent.Companion.RECIPIENT_NO_LONGER_ADMIN

/**
 * Allow check change in isAdmin field in JSONObject
 */
@StringDef(RECIPIENT_BECOME_ADMIN, RECIPIENT_NO_LONGER_ADMIN)

annotation class RecipientAdminUpdatedEvent {
    /**
     * The two values are opposites of a single admin flag, so a recipient's change is reported
     * with exactly one of them.
     */
    companion object {
        /**
         * Sent when a recipient become admin
         */
        const val RECIPIENT_BECOME_ADMIN = "conversation.recipient.become.admin"
        /**
         * Sent when a recipient no longer admin
         */
        const val RECIPIENT_NO_LONGER_ADMIN = "conversation.recipient.no.longer.admin"
    }
}
