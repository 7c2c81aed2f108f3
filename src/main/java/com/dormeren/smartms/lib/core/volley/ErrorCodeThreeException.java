/*
 * Coded exception that returns code 3, created either bare or wrapping a cause.
 */
package com.dormeren.smartms.lib.core.volley;

public final class ErrorCodeThreeException extends CodedException {

    public ErrorCodeThreeException() {
        super(0);
    }

    public ErrorCodeThreeException(Throwable cause) {
        super(cause);
    }

    @Override
    public final int getErrorCode() {
        return 3;
    }
}
