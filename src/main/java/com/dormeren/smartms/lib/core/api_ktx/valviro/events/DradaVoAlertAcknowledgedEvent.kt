package com.dormeren.smartms.lib.core.api_ktx.valviro.events

/**
 * Event type for an acknowledged man down alert
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class DradaVoAlertAcknowledgedEvent {
    /**
     * This value uses underscores and differs from
     * ValviRoProtectionEventType.MAN_DOWN_ALERT_ACKNOWLEDGED, so an observer filtering on one
     * will not match the other.
     */
    companion object {
        /**
         * Man Down Alert Acknowledged
         *
         * @see DradaVoAlertAcknowledgedEvent
         */
        const val MAN_DOWN_ALERT_ACKNOWLEDGED = "man_down_alert_acknowledged"
    }
}
