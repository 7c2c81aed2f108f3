package com.dormeren.smartms.lib.core.api.emergency;

import androidx.annotation.IntDef;

import com.dormeren.smartms.lib.core.api.call.CallError;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * An {@link EmergencyAmbientListeningCallError} represents an error that happened during an Emergency Ambient Listening Call.
 * error code indicates the reason of this error.
 *
 * @deprecated Deprecated since version 4.2.0
 */
@Deprecated(since = "Deprecated since version 4.2.0")
public class EmergencyAmbientListeningCallError extends CallError {

    /**
     * List of possible emergency ambient listening call error codes
     */
    @IntDef({
            // A single code, 1, which can overlap numerically with codes of CallError subclasses;
            // check the error type before the value.
            ErrorCode.EMERGENCY_AMBIENT_LISTENING_CALL_NOT_ALLOWED
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode {
        int EMERGENCY_AMBIENT_LISTENING_CALL_NOT_ALLOWED = 1;
    }

    /**
     * Passes code and message straight to CallError with no validation.
     */
    public EmergencyAmbientListeningCallError(int code, String message) {
        super(code, message);
    }

    /**
     * The override exists only so lint ties the returned code to this class's ErrorCode set.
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
