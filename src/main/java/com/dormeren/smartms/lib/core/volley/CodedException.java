/*
 * Base exception whose getErrorCode returns 0; subclasses override it with a fixed code, and the
 * int argument is not kept.
 */
package com.dormeren.smartms.lib.core.volley;

public class CodedException extends Exception {

    public CodedException(int httpProcessStatus) {
        super();
    }

    public CodedException(Throwable exception) {
        super(exception);
    }

    public CodedException() {

    }

    public int getErrorCode() {
        return 0;
    }
}
