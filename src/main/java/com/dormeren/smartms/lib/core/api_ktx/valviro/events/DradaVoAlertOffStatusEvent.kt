package com.dormeren.smartms.lib.core.api_ktx.valviro.events

/**
 * Event types for the man down alert off status
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class DradaVoAlertOffStatusEvent {
    /**
     * These values equal the matching constants in ValviRoProtectionEventType; they must be
     * changed together, or events sent under one name will not match filters using the other.
     */
    companion object {
        /**
         * Man Down Alert Off Status received
         *
         * @see DradaVoAlertOffStatusEvent
         */
        const val MAN_DOWN_ALERT_OFF_STATUS_RECEIVED = "man.down.alert.off.status.received"

        /**
         * Man Down Alert Off Status sent
         *
         * @see DradaVoAlertOffStatusEvent
         */
        const val MAN_DOWN_ALERT_OFF_STATUS_SENT = "man.down.alert.off.status.sent"
    }
}
