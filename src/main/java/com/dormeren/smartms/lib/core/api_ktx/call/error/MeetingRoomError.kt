/*
 * Defines the error type for meeting room operations, with a code, an optional message and an
 * optional cause passed straight to Error. Its codes 1 to 9 overlap CallError's values, so a code
 * means something only together with its class.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.error

import com.dormeren.smartms.lib.core.api_ktx.Error

/**
 * object that contains parameters of the error
 */
class MeetingRoomError(
    code: Int,
    message: String?,
    throwable: Throwable? = null
) : Error(code, message, throwable) {

    /**
     * all the errors that can be sent by the meeting room
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class ErrorCode {
        companion object {
            const val MEETING_ROOM_UNSUPPORTED_ACTION = 1
            const val MEETING_ROOM_DUPLICATE_LABEL = 2
            const val MEETING_ROOM_INVALID_TYPE = 3
            const val MEETING_ROOM_FEATURE_NOT_ALLOWED = 4
            const val MEETING_ROOM_UUID_NOT_FOUND = 5
            const val MEETING_ROOM_REQUESTS_LIMIT_REACHED = 6
            const val MEETING_ROOM_BAD_PARAMETERS = 7
            const val MEETING_ROOM_UNKNOWN_ERROR = 8
            const val MEETING_ROOM_PARSING_ERROR = 9

            /**
             * The codes jump from 9 to 16, and 17 is listed before 16. A new code must not repeat
             * any value in this list.
             */
            const val THREAD_ID_NOT_FOUND = 17
            const val MEETING_ROOM_UNAUTHORIZED = 16
            const val LINK_NOT_ROOM_NOT_VIDEO_CONFERENCE = 18
        }
    }
}
