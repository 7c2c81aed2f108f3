/*
 * Defines the man-down event classes; each one's init block sets the inherited STWEvent type, two
 * from annotation constants, one from a string literal and one from its caller.
 */
package com.dormeren.smartms.lib.core.api_ktx.valviro.events

import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent

object DradaVoEvents {

    data class DradaVoMessageReceived(val messageId: Int) : STWEvent() {

        init {
            type = DradaVoMessageReceivedEvent.MAN_DOWN_MESSAGE_RECEIVED
        }
    }


    data class DradaVoLocationReceived(val messageId: Int) : STWEvent() {
        init {
            type = DradaVoLocationReceiveEvent.MAN_DOWN_LOCATION_RECEIVED
        }
    }


    data class DradaVoAlertAcknowledge(val threadId: Int) : STWEvent() {
        init {
            type = "man_down_alert_acknowledged"
        }
    }


    data class DradaVoAlertOffStatus(val messageId: Int, val eventType: String) : STWEvent() {
        init {
            // The type comes straight from eventType, so instances of this one class can carry
            // different event types.
            type = eventType
        }
    }

}
