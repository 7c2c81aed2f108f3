/*
 * Pairs a geolocation failure code with an optional message and hands both to the shared Error
 * base class. The constructor's code parameter carries the nested ErrorCode annotation. Its IntDef
 * list lets Android lint flag integers that are not among the declared constants, but nothing
 * checks the value at runtime.
 */
package com.dormeren.smartms.lib.core.api_ktx.geolocation

import android.annotation.TargetApi
import androidx.annotation.IntDef
import com.dormeren.smartms.lib.core.api_ktx.Error
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

class GeolocationError(@GeolocationError.ErrorCode code: Int, message: String?) :
    Error(code, message) {
    /**
     * Lists each constant from the companion below, so a new code must also be added here or lint
     * will reject it at call sites.
     */
    @IntDef(
        ErrorCode.EMPTY_USER_LIST,
        ErrorCode.UNKNOWN_USERS,
        ErrorCode.UNAVAILABLE_ADDRESS,
        ErrorCode.LOCATION_PERMISSION_NOT_ALLOWED,
        ErrorCode.SYSTEM_SETTING_LOCATION_NOT_ALLOWED,
        ErrorCode.TRACKING_DEVICE_LOCATION_FEATURE_NOT_ALLOWED,
        ErrorCode.CHANGE_TRACKING_DEVICE_LOCATION_NOT_ALLOWED,
        ErrorCode.REQUEST_FAILED,
        ErrorCode.DEFAULT_ERROR,
        ErrorCode.NO_CONNECTION_ERROR,
        ErrorCode.EMPTY_RESULT,
        ErrorCode.EMPTY_PARTICIPANT_TO_TRACK,
        ErrorCode.TRACKING_PARTICIPANT_NOT_ALLOWED,
        ErrorCode.BACKGROUND_LOCATION_PERMISSION_NOT_ALLOWED,
        ErrorCode.WRONG_FORMAT,
        ErrorCode.EMPTY_DATA
    )
    @Retention(
        AnnotationRetention.RUNTIME
    )
    internal annotation class ErrorCode {
        companion object {
            const val EMPTY_USER_LIST = 1
            const val UNKNOWN_USERS = 2
            const val UNAVAILABLE_ADDRESS = 3
            const val LOCATION_PERMISSION_NOT_ALLOWED = 4
            const val SYSTEM_SETTING_LOCATION_NOT_ALLOWED = 5
            const val TRACKING_DEVICE_LOCATION_FEATURE_NOT_ALLOWED = 6
            const val CHANGE_TRACKING_DEVICE_LOCATION_NOT_ALLOWED = 7
            const val REQUEST_FAILED = 8
            const val DEFAULT_ERROR = 9
            /**
             * Codes jump from 9 to 16 here, so they are not contiguous and cannot serve as array
             * indexes.
             */
            const val NO_CONNECTION_ERROR = 16
            const val EMPTY_RESULT = 17
            const val EMPTY_PARTICIPANT_TO_TRACK = 18
            const val TRACKING_PARTICIPANT_NOT_ALLOWED = 19
            @TargetApi(29)
            const val BACKGROUND_LOCATION_PERMISSION_NOT_ALLOWED = 20
            const val WRONG_FORMAT = 21
            const val EMPTY_DATA = 22
        }
    }
}
