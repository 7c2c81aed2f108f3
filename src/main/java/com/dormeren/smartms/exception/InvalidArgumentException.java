/*
 * Checked exception with an optional message whose getCause always returns null.
 */
package com.dormeren.smartms.exception;

public class InvalidArgumentException extends Exception {

    public InvalidArgumentException() {
    }

    public InvalidArgumentException(String message) {
        super(message);
    }

    @Override
    public final synchronized Throwable getCause() {
        return null;
    }
}
