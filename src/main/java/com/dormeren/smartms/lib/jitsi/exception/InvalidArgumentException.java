package com.dormeren.smartms.lib.jitsi.exception;

public class InvalidArgumentException extends Exception {

    public InvalidArgumentException(String tag) {
        super(tag);
    }

    /**
     * Leaves the message null.
     */
    public InvalidArgumentException() {
    }

    /**
     * Always returns {@code null}: this exception never exposes a cause.
     */
    @Override
    public final synchronized Throwable getCause() {
        return null;
    }
}
