package com.dormeren.smartms.lib.core.api_ktx.emergency.events

/**
 * Event type sent to the server when the EmergencyResponse is deleted
 * Event type sent to the server when the application receives an EmergencyAlertOFF to ask about
 * the status of it.
 * Columns : fromuser, to userid, status(1 = Deleted, 2 = still)
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class EmergencyAlertOffStatusEvent {

    companion object {
        /**
         * Sent and received directions use distinct strings, so one handler cannot confuse its own
         * outgoing status with an incoming one.
         */
        const val EMERGENCY_ALERT_OFF_STATUS_SENT = "emergency.alert.off.status.sent"
        /**
         * The status column it carries is 1 for deleted and 2 for still active.
         */
        const val EMERGENCY_ALERT_OFF_STATUS_RECEIVED = "emergency.alert.off.status.received"
    }
}
