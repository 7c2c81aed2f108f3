/*
 * Coded exception that returns code 6 and always wraps the given cause.
 */
package com.dormeren.smartms.lib.core.volley;

public final class ErrorCodeSixException extends CodedException {

    public ErrorCodeSixException(Throwable cause) {
        super(cause);
    }

    @Override
    public final int getErrorCode() {
        return 6;
    }
}
