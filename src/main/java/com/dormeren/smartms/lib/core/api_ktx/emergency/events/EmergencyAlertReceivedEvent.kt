package com.dormeren.smartms.lib.core.api_ktx.emergency.events

/**
 * Event type received/sent receive confirmation of the emergency alert to the sender
 * Columns :fromuserid, to userid, emergencyid
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class EmergencyAlertReceivedEvent {

    companion object {
        /**
         * Used both when sending and when receiving the confirmation, so direction comes from
         * context.
         */
        const val EMERGENCY_ALERT_RECEIVED = "emergency.alert.received"
    }
}
