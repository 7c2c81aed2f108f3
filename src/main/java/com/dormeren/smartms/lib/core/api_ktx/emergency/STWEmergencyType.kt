package com.dormeren.smartms.lib.core.api_ktx.emergency

/**
 * NONE is 0, so an unset value maps to no emergency type.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class STWEmergencyType {
    companion object {

        /**
         * There is no emergency type
         */
        const val NONE = 0

        /**
         * Emergency type standard (Usually used when sending and receiving the message).
         */
        const val STANDARD = 1

        /**
         * Emergency type custom (Introduce a delay between every transmission).
         */
        const val CUSTOM = 2
    }
}
