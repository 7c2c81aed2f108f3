/*
 * Coded exception whose getErrorCode always returns 2, built without a cause.
 */
package com.dormeren.smartms.lib.core.volley;

public final class ErrorCodeTwoException extends CodedException {

    public ErrorCodeTwoException() {
        super(0);
    }

    @Override
    public final int getErrorCode() {
        return 2;
    }
}
