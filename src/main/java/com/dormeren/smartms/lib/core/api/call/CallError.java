/*
 * Carries a call failure as an int code plus a message. It passes both straight to the library's
 * Error base type and reads them back from the inherited mCode and mMessage fields. The nested
 * ErrorCode annotation lists the codes that Android lint accepts wherever a value is marked
 * @ErrorCode. With SOURCE retention, that check exists only at build time.
 */
package com.dormeren.smartms.lib.core.api.call;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CallError extends com.dormeren.smartms.lib.core.api.Error {

    public CallError(@ErrorCode int code, String message) {
        super(code, message);
    }

    @Override
    @ErrorCode
    public int getCode() {
        return mCode;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }

    /**
     * @see CallError
     */
    @IntDef({ErrorCode.INVALID_RECIPIENT, ErrorCode.PERMISSIONS_AUDIO_CAMERA_PHONE_REQUIRED,
            ErrorCode.PERMISSIONS_AUDIO_PHONE_REQUIRED, ErrorCode.PERMISSION_CAMERA_REQUIRED,
            ErrorCode.PERMISSION_AUDIO_REQUIRED, ErrorCode.CAMERA_NOT_AVAILABLE,
            ErrorCode.MULTI_CHANNELS_DISBALED, ErrorCode.INVALID_SESSION_TYPE,
            ErrorCode.THREAD_NOT_EXIST, ErrorCode.THREAD_NOT_ACTIVE,
            ErrorCode.THREAD_TYPE_INVALID, ErrorCode.REQUEST_FAILED, ErrorCode.VOIP_ACM_CHANGE_FAILED,
            ErrorCode.CHANNEL_ALREADY_ACTIVE, ErrorCode.NO_SESSION_TO_JOIN, ErrorCode.DENY_TRANSMIT_GROUP,
            ErrorCode.CALL_TRANSFER_FAILED, ErrorCode.UNKNOWN_ERROR, ErrorCode.TRANSFER_TO_EXTERNAL_NOT_ALLOWED,
            ErrorCode.USER_IS_ALREADY_IN_SESSION, ErrorCode.USER_NOT_LOGGED_INTO_APP,
            ErrorCode.OPENID_SESSION_EXPIRED, ErrorCode.EMERGENCY_CALL_NOT_ALLOWED,
            ErrorCode.SETTINGS_MODIFICATION_NOT_ALLOWED, ErrorCode.CALL_BROADCAST_NOT_ALLOWED_TO_REQUEST_FLOOR,
            ErrorCode.INVALID_SESSIONS_FOR_MERGE, ErrorCode.SERVICES_BLOCKED, ErrorCode.HIGHER_PRIOPRITY_PTT_CALL_IS_AUDIBLE,
            ErrorCode.VISITOR_CHANNEL_NOT_FOUND, ErrorCode.SHARED_CHANNEL_FEATURE_NOT_ALLOWED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode {
        // Codes 1 to 29 have no gaps; the number given here fixes each value, not its position in
        // the IntDef list.
        int INVALID_RECIPIENT = 1;
        int PERMISSIONS_AUDIO_CAMERA_PHONE_REQUIRED = 2;
        int PERMISSIONS_AUDIO_PHONE_REQUIRED = 3;
        int PERMISSION_CAMERA_REQUIRED = 4;
        int PERMISSION_AUDIO_REQUIRED = 5;
        int CAMERA_NOT_AVAILABLE = 6;
        int MULTI_CHANNELS_DISBALED = 7;
        int INVALID_SESSION_TYPE = 8;
        int THREAD_NOT_EXIST = 9;
        int THREAD_NOT_ACTIVE = 10;
        int THREAD_TYPE_INVALID = 11;
        int REQUEST_FAILED = 12;
        int VOIP_ACM_CHANGE_FAILED = 13;
        int CHANNEL_ALREADY_ACTIVE = 14;
        int NO_SESSION_TO_JOIN = 15;
        int DENY_TRANSMIT_GROUP = 16;
        int CALL_TRANSFER_FAILED = 17;
        int UNKNOWN_ERROR = 18;
        int TRANSFER_TO_EXTERNAL_NOT_ALLOWED = 19;
        int USER_IS_ALREADY_IN_SESSION = 20;
        int USER_NOT_LOGGED_INTO_APP = 21;
        int OPENID_SESSION_EXPIRED = 22;
        int EMERGENCY_CALL_NOT_ALLOWED = 23;
        // Valued 24 although it is listed near the end of the IntDef; only this assignment counts.
        int VISITOR_CHANNEL_NOT_FOUND = 24;
        int SETTINGS_MODIFICATION_NOT_ALLOWED = 25;
        int CALL_BROADCAST_NOT_ALLOWED_TO_REQUEST_FLOOR = 26;
        int INVALID_SESSIONS_FOR_MERGE = 27;
        int SERVICES_BLOCKED = 28;
        int HIGHER_PRIOPRITY_PTT_CALL_IS_AUDIBLE = 29;
        // Jumps from 29 to 43, so the values 30 to 42 are not in the IntDef and lint flags them
        // where @ErrorCode is expected.
        int SHARED_CHANNEL_FEATURE_NOT_ALLOWED = 43;
    }
}
