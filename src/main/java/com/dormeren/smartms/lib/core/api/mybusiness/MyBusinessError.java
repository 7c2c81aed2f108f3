/*
 * Error type that passes a code and message to the shared Error base class. It declares the
 * allowed codes, 1 to 8, as a source-only annotation placed on the constructor argument and on
 * getCode.
 */
package com.dormeren.smartms.lib.core.api.mybusiness;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MyBusinessError extends com.dormeren.smartms.lib.core.api.Error {

    public MyBusinessError(@ErrorCode int code, String message) {
        super(code, message);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode {
        int INVALID_PARAMS = 1;
        int SERVER_ERROR = 2;
        int NETWORK_ERROR = 3;
        int SYNCHRONIZATION_FAILED = 4;
        int ILLEGAL_STATE = 5;
        int TEMPLATE_NOT_READY = 6;
        int PROCESS_NOT_READY = 7;
        int STORAGE_OPERATION_FAILED = 8;
    }

    @ErrorCode
    @Override
    public int getCode() {
        // mCode and mMessage are not declared here, so they come from the base class, filled by
        // the super constructor call.
        return mCode;
    }


    @Override
    public String getMessage() {
        return mMessage;
    }
}
