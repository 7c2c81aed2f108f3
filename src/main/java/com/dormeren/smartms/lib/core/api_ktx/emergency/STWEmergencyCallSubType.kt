package com.dormeren.smartms.lib.core.api_ktx.emergency

/**
 * These are source-only markers for the Int constants and are not visible at runtime.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class STWEmergencyCallSubType {
    companion object {

        /**
         * Emergency call type ptt group (Usually used when there is a call on the active channel).
         */
        const val PTT_GROUP = 1

        /**
         * Emergency call type active channel .
         */
        const val ACTIVE_CHANNEL = 2
    }
}
