package com.dormeren.smartms.lib.core.api_ktx.emergency

import androidx.annotation.IntDef
import com.dormeren.smartms.lib.core.api_ktx.Error

/**
 * Describe possible [EmergencyAlertAPI] error, mainly used to describe an error when
 * starting an emergency location.
 */
class EmergencyAlertError internal constructor(code: Int, message: String?) : Error(code, message) {
    /**
     * Possible error codes
     */
    @IntDef(
        ErrorCode.EMPTY_DESTINATION, ErrorCode.CREATING_THREAD, ErrorCode.EMPTY_THREAD, ErrorCode.EMPTY_GROUP,
        ErrorCode.SYSTEM_SETTING_LOCATION_NOT_ALLOWED, ErrorCode.INVALID_PARAMS,
        ErrorCode.EMERGENCY_ALERT_ALREADY_STOPPED, ErrorCode.EMERGENCY_ALERT_ALREADY_ACKNOWLEDGED,
        ErrorCode.REQUEST_FAILED
    )
    /**
     * SOURCE retention means these codes are checked only by lint. Callers receive a plain Int and
     * should still handle values outside this set.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class ErrorCode {
        /**
         * The codes run from 1 to 9 with no zero. Each new code must also be listed in the IntDef
         * above.
         */
        companion object {
            /**
             * This error code is returned when the destination is empty
             */
            const val EMPTY_DESTINATION = 1

            /**
             * This error code is returned when the system fails to create a thread
             */
            const val CREATING_THREAD = 2

            /**
             * This error code is returned when the given thread is empty
             */
            const val EMPTY_THREAD = 3

            /**
             * This error code is returned when the given group is empty
             */
            const val EMPTY_GROUP = 4

            /**
             * This error code is returned when the system setting is not allowed
             */
            const val SYSTEM_SETTING_LOCATION_NOT_ALLOWED = 5

            /**
             * This error code is returned when the passed parameters are invalid
             */
            const val INVALID_PARAMS = 6

            /**
             * This error code is returned when the given emergency alert is already stopped
             */
            const val EMERGENCY_ALERT_ALREADY_STOPPED = 7

            /**
             * This error code is returned when the given emergency alert is acknowledged
             */
            const val EMERGENCY_ALERT_ALREADY_ACKNOWLEDGED = 8

            /**
             * This error code is returned to indicate that the request failed
             * internally
             */
            const val REQUEST_FAILED = 9
        }
    }
}
