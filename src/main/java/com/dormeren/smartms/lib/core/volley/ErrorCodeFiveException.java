/*
 * Coded exception whose getErrorCode always returns 5.
 */
package com.dormeren.smartms.lib.core.volley;

public final class ErrorCodeFiveException extends CodedException {

    @Override
    public final int getErrorCode() {
        return 5;
    }
}
