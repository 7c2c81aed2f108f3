/*
 * Carries a logger failure as a code and a message held by the shared Error base. The ErrorCode
 * annotation lists four attachment-related codes, from 1 to 4.
 */
package com.dormeren.smartms.lib.core.api.environment.logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LoggerError extends com.dormeren.smartms.lib.core.api.Error {

    public LoggerError(@ErrorCode int code, String message) {
        super(code, message);
    }

    /**
     * Returns the base class's mCode unchanged. The annotation only documents the expected values
     * and is not checked at runtime.
     */
    @Override
    @ErrorCode
    public int getCode() {
        return mCode;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode {
        int ATTACHMENT_MAX_SIZE_REACHED = 1;
        int ATTACHMENT_NOT_AVAILABLE = 2;
        int ATTACHMENT_FILE_INFECTED = 3;
        int ATTACHMENT_UPLOAD_FAILED = 4;
    }
}
