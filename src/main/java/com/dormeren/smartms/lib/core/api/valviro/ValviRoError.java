package com.dormeren.smartms.lib.core.api.valviro;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ValviRoError extends com.dormeren.smartms.lib.core.api.Error {

    /**
     * The codes are 1, 2, 6, 7 and 8. Keep the gaps and never renumber, because callers compare
     * codes by value.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode {

        /**
         * ValviRo is not allowed
         */
        int FEATURE_NOT_ALLOWED = 1;

        /**
         * ValviRo is not enabled
         */
        int FEATURE_NOT_ENABLED = 2;

        /**
         * Sensors not available
         */
        int SENSORS_NOT_AVAILABLE = 6;

        /**
         * The Lone Worker service is already scheduled
         */
        int SERVICE_SCHEDULED = 7;

        /**
         * The action is rejected because a man-down alert is already sent
         */
        int MAN_DOWN_ALERT_SENT = 8;
    }

    /**
     * Code and message go to the base Error, which keeps them as mCode and mMessage.
     */
    public ValviRoError(int code, String message) {
        super(code,message);
    }

    /**
     * Returns the code given at construction, one of ErrorCode.
     */
    @Override
    public int getCode() {
        return mCode;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }

}
