package com.dormeren.smartms.lib.core.api_ktx.emergency.events

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Off status events sent and received for emergency alerts and ambient listening sessions
 * */
@Retention(
    AnnotationRetention.RUNTIME
)
/**
 * Ambient listening values spell the segment "off.status" while alert values spell it
 * "off_status". Keep each string exactly as written, because the string itself is the event type
 * value. RUNTIME retention keeps this annotation readable through reflection.
 */
annotation class EmergencyOffStatusEvent {
    companion object {
        /**
         * Sent when the ambient listening session is OFF
         * */
        const val EMERGENCY_AMBIENT_LISTENING_OFF_STATUS_SENT =
            "emergency.ambient_listening.off.status.sent"

        /**
         * Received when the remote ambient listening off status is received
         * */
        const val EMERGENCY_AMBIENT_LISTENING_OFF_STATUS_RECEIVED =
            "emergency.ambient_listening.off.status.received"

        /**
         * Sent when the alert off status is sent
         * */
        const val EMERGENCY_ALERT_OFF_STATUS_SENT = "emergency.alert.off_status.sent"

        /**
         * Received when the alert off status is received
         * */
        const val EMERGENCY_ALERT_OFF_STATUS_RECEIVED = "emergency.alert.off_status.received"
    }
}
