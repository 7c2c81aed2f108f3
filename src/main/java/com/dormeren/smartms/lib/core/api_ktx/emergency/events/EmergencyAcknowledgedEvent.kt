package com.dormeren.smartms.lib.core.api_ktx.emergency.events

/**
 * Event type sent to the app that sent the emergency acknowledged when at least one recipient
 * acknowledged the emergency alert. It is not sent again when other recipients acknowledge
 * the emergency alert
 * Columns : to userid , emergencyid
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class EmergencyAcknowledgedEvent {

    companion object {
        /**
         * Shares its constant name with EmergencyAlertAcknowledgedEvent but carries a different
         * value, so always qualify it by the enclosing class.
         */
        const val EMERGENCY_ALERT_ACKNOWLEDGED = "emergency.acknowledged"
    }
}
