/*
 * Checked exception for a message arriving out of context, with default text.
 */
package com.dormeren.smartms.lib.core.exception;

public final class UnexpectedMessageException extends Exception {

    public UnexpectedMessageException() {
        super("Unexpected message in this context");
    }

    public UnexpectedMessageException(String message) {
        super(message);
    }
}
