package com.dormeren.smartms.lib.core.api_ktx.valviro.events

/**
 * This annotate permits to know all STWEvent events type
 *
 * @see ValviRoProtectionEvent
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE)
annotation class ValviRoProtectionEventType {
    /**
     * These strings are matched exactly by getAllowedFeatures and by event observers; renaming one
     * breaks those matches without any compile error.
     */
    companion object {
        /**
         * Lone Worker feature allowed
         *
         * @see ValviRoProtectionEvent
         */
        const val LONE_WORKER_PROTECTION_FEATURE_ALLOWED = "lone.worker.protection.feature.allowed"

        /**
         * This key reports blocked access, despite the ALLOWED suffix: true means lone worker
         * access is blocked.
         */
        const val LONE_WORKER_PROTECTION_BLOCK_ACCESS_ALLOWED = "lone.worker.protection.block.access.allowed"

        /**
         * Man Down Detection feature allowed
         *
         * @see ValviRoProtectionEvent
         */
        const val MAN_DOWN_DETECTION_FEATURE_ALLOWED = "man.down.detection.feature.allowed"

        /**
         * Positive Security feature allowed
         *
         * @see ValviRoProtectionEvent
         */
        const val POSITIVE_SECURITY_FEATURE_ALLOWED = "positive.security.feature.allowed"

        /**
         * Man Down Message received
         *
         * @see ValviRoProtectionEvent
         */
        const val MAN_DOWN_MESSAGE_RECEIVED = "man.down.message.received"

        /**
         * Man Down Location received
         *
         * @see ValviRoProtectionEvent
         */
        const val MAN_DOWN_LOCATION_RECEIVED = "man.down.location.received"

        /**
         * Man Down Alert Status Off received
         *
         * @see ValviRoProtectionEvent
         */
        const val MAN_DOWN_ALERT_OFF_STATUS_RECEIVED = "man.down.alert.off.status.received"

        /**
         * Man Down Alert Status Off sent
         *
         * @see ValviRoProtectionEvent
         */
        const val MAN_DOWN_ALERT_OFF_STATUS_SENT = "man.down.alert.off.status.sent"

        /**
         * Man down calibration finished
         *
         * @see ValviRoProtectionEvent
         */
        const val MAN_DOWN_CALIBRATION_FINISHED = "man.down.calibration.finished"

        /**
         * Man down alert acknowledged
         *
         * @see ValviRoProtectionEvent
         */
        const val MAN_DOWN_ALERT_ACKNOWLEDGED = "man.down.alert.acknowledged"
    }
}
