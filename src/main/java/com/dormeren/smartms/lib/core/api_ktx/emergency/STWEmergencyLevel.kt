package com.dormeren.smartms.lib.core.api_ktx.emergency

/**
 * These values are the levels passed to startEmergencyAlert. CUSTOM is 4, after the three fixed
 * levels.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class STWEmergencyLevel {
    companion object {

        /**
         * Emergency alert level 1.
         */
        const val EMERGENCY_ALERT_CRITICAL = 1

        /**
         * Emergency alert level 2.
         */
        const val EMERGENCY_ALERT_SEVERE = 2

        /**
         * Emergency alert level 3.
         */
        const val EMERGENCY_ALERT_URGENT = 3

        /**
         * Emergency alert custom level .
         */
        const val EMERGENCY_ALERT_CUSTOM = 4
    }
}
