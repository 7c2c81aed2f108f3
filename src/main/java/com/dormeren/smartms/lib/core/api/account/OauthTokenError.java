/*
 * Error for token requests, with its own small set of codes whose values are 1 to 3.
 */
package com.dormeren.smartms.lib.core.api.account;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class OauthTokenError extends com.dormeren.smartms.lib.core.api.Error {

    /**
     * These values overlap STWAccountError codes 1 to 3 with other meanings, so a code is read
     * together with its error class.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode {
        int ILLEGAL_STATE = 1;
        int SERVER_ERROR = 2;
        int NETWORK_ERROR = 3;
    }

    public OauthTokenError(int code, String message) {
        super(code, message);
    }

    /**
     * Both overrides return the same fields that the Error getters return.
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
