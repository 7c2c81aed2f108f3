package com.dormeren.smartms.lib.core.api_ktx.emergency

/**
 * This is a source-only marker that separates sent status from received status.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class STWEmergencyOffStatusType {
    companion object {

        /**
         * Emergency off further status type to be sent .
         */
        const val SENT = 1

        /**
         * Emergency off further status type to be received .
         */
        const val RECEIVED = 2
    }
}
