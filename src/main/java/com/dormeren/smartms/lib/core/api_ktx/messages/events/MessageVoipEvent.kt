package com.dormeren.smartms.lib.core.api_ktx.messages.events

import androidx.annotation.StringDef
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessageVoipEvent.Companion.VOIP_MESSAGE_INSERTED

/**
 * This set has a single value; adding another voip event means adding it both here and in the
 * companion.
 */
@StringDef(VOIP_MESSAGE_INSERTED)
annotation class MessageVoipEvent {
    /**
     * The value must remain a const val, because annotation arguments must be compile-time
     * constants.
     */
    companion object {
        /**
         * Sent when a new mms voip message has been created in the database
         */
        const val VOIP_MESSAGE_INSERTED = "voip.message.inserted"
    }
}
