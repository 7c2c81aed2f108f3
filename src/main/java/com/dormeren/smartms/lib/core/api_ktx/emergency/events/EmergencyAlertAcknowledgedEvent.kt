package com.dormeren.smartms.lib.core.api_ktx.emergency.events

/**
 * Event type sent to a app when a recipient acknowledged the emergency
 * Columns : to userid, emergencyResponderId
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class EmergencyAlertAcknowledgedEvent {

    companion object {
        /**
         * Same constant name as in EmergencyAcknowledgedEvent with another value; this one is
         * raised for each recipient that acknowledges.
         */
        const val EMERGENCY_ALERT_ACKNOWLEDGED = "emergency.alert.acknowledged"
    }
}
