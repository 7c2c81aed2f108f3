package com.dormeren.smartms.lib.template.serialization;

/**
 * Checked exception thrown when a configuration method is called after the intent has been marked
 * ready.
 */
public class OperationNotAllowed extends Exception {

    private static final long serialVersionUID = -7997499329215778855L;

    /**
     * constructor, takes a {@link String} message
     * 
     * @param message the message of the exception
     */
    public OperationNotAllowed(String message) {
        super(message);
    }

    /**
     * base constructor
     */
    public OperationNotAllowed() {}

}
