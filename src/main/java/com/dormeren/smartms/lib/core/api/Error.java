/*
 * Base type for callback errors, holding an integer code and a message that subclasses can read
 * directly.
 */
package com.dormeren.smartms.lib.core.api;

public abstract class Error {

    protected int mCode;
    protected String mMessage;

    public Error(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
