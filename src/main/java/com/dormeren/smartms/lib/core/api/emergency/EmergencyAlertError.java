/*
 * Wraps an emergency alert failure as a code plus a message, which the base Error constructor
 * stores and the overridden getters read back from the inherited mCode and mMessage fields. The
 * nested ErrorCode annotation lists the allowed codes 1 to 9, and because of its source retention
 * it guides lint only.
 */
package com.dormeren.smartms.lib.core.api.emergency;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Error item containing an error code and error message to be visualized/logged
 *
 * @deprecated Deprecated since version 4.2.0
 */
@Deprecated(since = "Deprecated since version 4.2.0")
public class EmergencyAlertError extends com.dormeren.smartms.lib.core.api.Error {

    /**
     * List of possible emergency alert error codes
     */
    @IntDef({
            // Only these constants pass lint where a value is marked @ErrorCode; any other int
            // still compiles and runs.
            ErrorCode.EMPTY_DESTINATION,
            ErrorCode.CREATING_THREAD,
            ErrorCode.EMPTY_THREAD,
            ErrorCode.EMPTY_GROUP,
            ErrorCode.SYSTEM_SETTING_LOCATION_NOT_ALLOWED,
            ErrorCode.INVALID_PARAMS,
            ErrorCode.EMERGENCY_ALERT_ALREADY_STOPPED,
            ErrorCode.EMERGENCY_ALERT_ALREADY_ACKNOWLEDGED,
            ErrorCode.REQUEST_FAILED
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode {
        // The codes run from 1 to 9 with no gaps, so a new code needs both a constant here and an
        // entry in the @IntDef set above.
        int EMPTY_DESTINATION = 1;
        int CREATING_THREAD = 2;
        int EMPTY_THREAD = 3;
        int EMPTY_GROUP = 4;
        int SYSTEM_SETTING_LOCATION_NOT_ALLOWED = 5;
        int INVALID_PARAMS = 6;
        int EMERGENCY_ALERT_ALREADY_STOPPED = 7;
        int EMERGENCY_ALERT_ALREADY_ACKNOWLEDGED = 8;
        int REQUEST_FAILED = 9;
    }

    public EmergencyAlertError(int code, String message) {
        super(code, message);
    }

    /**
     * Annotating the override lets lint flag comparisons of the result against values outside
     * ErrorCode; it adds no runtime check.
     */
    @ErrorCode
    @Override
    public int getCode() {
        return mCode;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }
}
