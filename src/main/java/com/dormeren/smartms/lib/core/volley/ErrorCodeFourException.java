/*
 * Coded exception that reports code 4; neither constructor keeps a status, so the code never
 * varies.
 */
package com.dormeren.smartms.lib.core.volley;

public final class ErrorCodeFourException extends CodedException {

    public ErrorCodeFourException() {
    }

    public ErrorCodeFourException(int httpProcessStatus) {
        super(0);
    }

    @Override
    public final int getErrorCode() {
        return 4;
    }
}
