package com.dormeren.smartms.lib.core.api_ktx.messages.events

import androidx.annotation.StringDef
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessagingSettingsUpdatedEvent.Companion.CONVERSATION_MUTE_FEATURE_CHANGED
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessagingSettingsUpdatedEvent.Companion.EVERYONE_MESSAGE_DELETION_CHANGED
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessagingSettingsUpdatedEvent.Companion.MESSAGE_ACK_ALLOW_CHANGED
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessagingSettingsUpdatedEvent.Companion.MESSAGE_READ_RECEIPT_STATUS_CHANGED
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessagingSettingsUpdatedEvent.Companion.VOICE_MAIL_FEATURE_CHANGED

/**
 * Messaging setting event
 */
@Target(
        AnnotationTarget.CLASS,
        AnnotationTarget.FUNCTION,
        AnnotationTarget.VALUE_PARAMETER,
        AnnotationTarget.TYPE
)
/**
 * SOURCE retention means the annotation is dropped at compile time, so the check exists only in
 * lint and nothing enforces these values at runtime.
 */
@Retention(AnnotationRetention.SOURCE)
@StringDef(MESSAGE_READ_RECEIPT_STATUS_CHANGED, EVERYONE_MESSAGE_DELETION_CHANGED,
        MESSAGE_ACK_ALLOW_CHANGED, CONVERSATION_MUTE_FEATURE_CHANGED, VOICE_MAIL_FEATURE_CHANGED)
/**
 * MessagingSettingsChanged takes a plain eventType String, and this annotation documents the
 * values it is expected to hold.
 */
annotation class MessagingSettingsUpdatedEvent {
    /**
     * Not every value starts with "settings."; the deletion, mute and voice mail strings use other
     * prefixes, so code that filters on a prefix would miss them.
     */
    companion object {

        /**
         * Sent when the read receipt status has been changed
         */
        const val MESSAGE_READ_RECEIPT_STATUS_CHANGED = "settings.read.receipt.status.changed"

        /**
         * Sent when the delete for everyone has been updated
         */
        const val EVERYONE_MESSAGE_DELETION_CHANGED = "everyone.message.deletion.feature.changed"

        /**
         * Sent when the  Allow ack option has been updated
         */
        const val MESSAGE_ACK_ALLOW_CHANGED = "settings.ack.allow.changed"


        /**
         * Sent when the conversation mute feature has been updated
         */
        const val CONVERSATION_MUTE_FEATURE_CHANGED = "conversation.mute.feature.changed"

        /**
         * Sent when the voice mail feature has been updated
         */
        const val VOICE_MAIL_FEATURE_CHANGED = "voice.mail.feature.changed"

    }
}
