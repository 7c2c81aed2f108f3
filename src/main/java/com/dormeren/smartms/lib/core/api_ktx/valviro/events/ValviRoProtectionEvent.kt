/*
 * Defines the man down event payloads as subclasses of STWEvent, so observers can match them by
 * their type string. Most subclasses set the inherited type in an init block from a fixed
 * ValviRoProtectionEventType constant; the off-status event takes it from the caller instead.
 */
package com.dormeren.smartms.lib.core.api_ktx.valviro.events

import com.dormeren.smartms.lib.core.api_ktx.events.FeatureEvents
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.valviro.events.ValviRoProtectionEventType.Companion.MAN_DOWN_ALERT_ACKNOWLEDGED
import com.dormeren.smartms.lib.core.api_ktx.valviro.events.ValviRoProtectionEventType.Companion.MAN_DOWN_LOCATION_RECEIVED
import com.dormeren.smartms.lib.core.api_ktx.valviro.events.ValviRoProtectionEventType.Companion.MAN_DOWN_MESSAGE_RECEIVED

sealed class ValviRoProtectionEvent : STWEvent() {

    data class DradaVoMessageReceived(val messageId: Int) : ValviRoProtectionEvent() {
        init {
            type = MAN_DOWN_MESSAGE_RECEIVED
        }
    }

    data class DradaVoLocationReceived(val messageId: Int) : ValviRoProtectionEvent() {
        init {
            type = MAN_DOWN_LOCATION_RECEIVED
        }
    }

    /**
     * The type is stored exactly as the caller passes it, with no check, so it only matches
     * off-status filters when it is one of the two off-status constants.
     */
    data class DradaVoAlertOffStatus(val messageId: Int, val valviRoProtectionEventType: String) :
        ValviRoProtectionEvent() {
        init {
            type = valviRoProtectionEventType
        }
    }

    /**
     * This extends FeatureEvents instead of ValviRoProtectionEvent, so it does not go through
     * setType in this hierarchy.
     */
    data class ValviRoProtectionFeaturesAllowed(
        override val enabled: Boolean,
        val eventType: String,
    ) : FeatureEvents(enabled, eventType)

    /**
     * Keyed by thread id rather than by message id like the other events here.
     */
    data class DradaVoAlertAcknowledge(val threadId: Int) : ValviRoProtectionEvent() {
        init {
            type = MAN_DOWN_ALERT_ACKNOWLEDGED
        }
    }
}
