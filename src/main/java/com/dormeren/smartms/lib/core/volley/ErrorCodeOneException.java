/*
 * Coded exception whose getErrorCode always returns 1, built without a cause.
 */
package com.dormeren.smartms.lib.core.volley;

public final class ErrorCodeOneException extends CodedException {

    public ErrorCodeOneException() {
        super(0);
    }

    @Override
    public final int getErrorCode() {
        return 1;
    }
}
