/*
 * Unchecked IllegalStateException subtype whose only constructor requires a detail message.
 */
package com.dormeren.smartms.lib.core.exception;

public final class InvalidStateException extends IllegalStateException {

    public InvalidStateException(String message) {
        super(message);
    }
}
