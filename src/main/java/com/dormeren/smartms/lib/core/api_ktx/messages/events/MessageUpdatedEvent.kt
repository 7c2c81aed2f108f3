package com.dormeren.smartms.lib.core.api_ktx.messages.events

import androidx.annotation.StringDef
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessageUpdatedEvent.Companion.MESSAGE_DELETED
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessageUpdatedEvent.Companion.MESSAGE_DELETED_FOR_EVERYONE
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessageUpdatedEvent.Companion.MESSAGE_FAILED
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessageUpdatedEvent.Companion.MESSAGE_SEEN_SYNC
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessageUpdatedEvent.Companion.MESSAGE_SENDING
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessageUpdatedEvent.Companion.MESSAGE_SENT
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessageUpdatedEvent.Companion.MESSAGE_UPDATED
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessageUpdatedEvent.Companion.MESSAGE_VOICE_PLAYED

/**
 * A constant declared below but left out of this list would be flagged by lint wherever it is
 * passed as an annotated argument.
 */
@StringDef(MESSAGE_UPDATED, MESSAGE_DELETED, MESSAGE_DELETED_FOR_EVERYONE, MESSAGE_SENDING,
        MESSAGE_SENT, MESSAGE_FAILED, MESSAGE_VOICE_PLAYED, MESSAGE_SEEN_SYNC)
/**
 * MessageUpdated declares its eventType with this annotation, so these strings are the values
 * expected in that field.
 */
annotation class MessageUpdatedEvent {
    /**
     * Each value is dotted and starts with "message.", keeping them apart from the settings and
     * recipient event strings in this package.
     */
    companion object {
        /**
         * Sent when the message content has been updated
         */
        const val MESSAGE_UPDATED = "message.updated"
        /**
         * Sent when the message has been deleted, only it is no longer displayed on this device
         */
        const val MESSAGE_DELETED = "message.deleted"
        /**
         * Sent when the message has been deleted on all devices
         */
        const val MESSAGE_DELETED_FOR_EVERYONE = "message.deleted.for.everyone"
        /**
         * Sent when the message is being sent to the network
         */
        const val MESSAGE_SENDING = "message.sending"
        /**
         * Sent when the message has been sent
         */
        const val MESSAGE_SENT = "message.sent"
        /**
         * Sent when the message has failed to be sent
         */
        const val MESSAGE_FAILED = "message.failed"
        /**
         * Send when the audio message has been played using the recipient's device
         */
        const val MESSAGE_VOICE_PLAYED = "message.voice.played"
        /**
         * Send when an outgoing message has been seen using an other device
         */
        const val MESSAGE_SEEN_SYNC = "message.seen.sync"
    }
}
