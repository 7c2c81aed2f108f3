package com.dormeren.smartms.lib.core.api_ktx.messages.events

import androidx.annotation.StringDef
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessageSentStatusUpdatedEvent.Companion.MESSAGE_ACKNOWLEDGED
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessageSentStatusUpdatedEvent.Companion.MESSAGE_COULD_NOT_BE_DELIVERED
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessageSentStatusUpdatedEvent.Companion.MESSAGE_DELIVERED
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessageSentStatusUpdatedEvent.Companion.MESSAGE_INFECTED
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessageSentStatusUpdatedEvent.Companion.MESSAGE_NOT_DELIVERED
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessageSentStatusUpdatedEvent.Companion.MESSAGE_SEEN

/**
 * Only these six strings pass the lint check on a String annotated with this type, so a new status
 * constant must also be listed here or callers get a warning for using it.
 */
@StringDef(MESSAGE_SEEN, MESSAGE_DELIVERED, MESSAGE_COULD_NOT_BE_DELIVERED,
        MESSAGE_NOT_DELIVERED, MESSAGE_ACKNOWLEDGED, MESSAGE_INFECTED)
/**
 * The annotation carries no members; it only tags String parameters and fields so lint can
 * restrict them to the values below.
 */
annotation class MessageSentStatusUpdatedEvent {
    /**
     * The constants live in the companion so they can be imported and used as compile-time
     * arguments of the StringDef above.
     */
    companion object {
        /**
         * Sent when this message has been seen by one of the recipients
         */
        const val MESSAGE_SEEN = "message.seen"
        /**
         * Sent when this message has been delivered to one of the recipients
         */
        const val MESSAGE_DELIVERED = "message.delivered"
        /**
         * Sent when this message has not be delivered to one of the recipients because of an error
         */
        const val MESSAGE_COULD_NOT_BE_DELIVERED = "message.could.not.be.delivered"
        /**
         * Sent when this message has not been delivered to one of the recipients
         */
        const val MESSAGE_NOT_DELIVERED = "message.not.delivered"
        /**
         * Sent when this message has been acknowledged by one of the recipients
         */
        const val MESSAGE_ACKNOWLEDGED = "message.acknowledged"
        /**
         * Sent when this message has been scanned and is infected
         */
        const val MESSAGE_INFECTED = "message.infected"
    }
}
