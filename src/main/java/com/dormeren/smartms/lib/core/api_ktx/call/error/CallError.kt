/*
 * Defines the error type for call operations. A CallError holds a numeric code, an optional
 * message and an optional cause, and passes all three unchanged to the Error base class. The codes
 * it can carry are Int constants grouped under a nested annotation class.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.error

import com.dormeren.smartms.lib.core.api_ktx.Error

class CallError(
    code: Int,
    message: String?,
    throwable: Throwable? = null
) : Error(code, message, throwable) {

    /**
     * With SOURCE retention this annotation leaves nothing in compiled classes. It only groups the
     * constants below, so nothing checks that a code passed to CallError is one of them.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class ErrorCode {
        companion object {
            const val INVALID_RECIPIENT = 1
            const val PERMISSIONS_AUDIO_CAMERA_PHONE_REQUIRED = 2
            const val PERMISSIONS_AUDIO_PHONE_REQUIRED = 3
            const val PERMISSION_CAMERA_REQUIRED = 4
            const val PERMISSION_AUDIO_REQUIRED = 5
            const val CAMERA_NOT_AVAILABLE = 6
            const val MULTI_CHANNELS_DISBALED = 7
            const val INVALID_SESSION_TYPE = 8
            const val THREAD_NOT_EXIST = 9
            const val THREAD_NOT_ACTIVE = 10
            const val THREAD_TYPE_INVALID = 11
            const val REQUEST_FAILED = 12
            const val VOIP_ACM_CHANGE_FAILED = 13
            const val CHANNEL_ALREADY_ACTIVE = 14
            const val NO_SESSION_TO_JOIN = 15
            const val DENY_TRANSMIT_GROUP = 16
            const val CALL_TRANSFER_FAILED = 17
            const val UNKNOWN_ERROR = 18
            const val TRANSFER_TO_EXTERNAL_NOT_ALLOWED = 19
            const val USER_IS_ALREADY_IN_SESSION = 20
            const val USER_NOT_LOGGED_INTO_APP = 21
            const val OPENID_SESSION_EXPIRED = 22
            const val EMERGENCY_CALL_NOT_ALLOWED = 23
            const val VISITOR_CHANNEL_NOT_FOUND = 24
            const val PERMISSION_READ_PHONE_STATE_REQUIRED = 25
            /**
             * These constants are not in numeric order: 32 follows 33 and 34, and 35 comes last.
             * Scan the whole list before adding a code so that no value is reused.
             */
            const val UNKNOWN_SESSION_ID = 33
            const val INVALID_SESSIONS_FOR_MERGE = 34
            const val EMERGENCY_AMBIENT_LISTENING_CALL_NOT_ALLOWED = 32
            const val PBX_HOST_NOT_CONFIGURED = 36
            const val SERVICES_BLOCKED = 37
            const val MULTICAST_IP_ADDRESS_UNAVAILABLE = 38
            const val SHARED_CHANNEL_FEATURE_NOT_ALLOWED = 35

        }
    }
}
