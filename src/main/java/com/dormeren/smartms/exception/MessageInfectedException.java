/*
 * Checked exception that can be created with or without a detail message.
 */
package com.dormeren.smartms.exception;

public class MessageInfectedException extends Exception {

    public MessageInfectedException() {
    }

    public MessageInfectedException(String message) {
        super(message);
    }
}
