/*
 * Gives the single allowed event string for MessageReceived events.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.events

import androidx.annotation.StringDef

/**
 * StringDef with one constant means lint accepts only MESSAGE_RECEIVED here.
 */
@Retention(AnnotationRetention.RUNTIME)
@StringDef(value = [MessageReceivedEvent.Companion.MESSAGE_RECEIVED])
annotation class MessageReceivedEvent {
    companion object {
        const val MESSAGE_RECEIVED = "message.received"
    }
}
