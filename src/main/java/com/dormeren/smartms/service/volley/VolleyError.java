/*
 * Base exception for request errors. Subclasses override getErrorCode while this base returns 0,
 * and the int constructor does not store its argument.
 */
package com.dormeren.smartms.service.volley;

/**
 * Exception style class encapsulating Volley errors
 */
public class VolleyError extends Exception {
    public VolleyError() {}

    public VolleyError(int code) {}

    public VolleyError(Throwable cause) {
        super(cause);
    }

    public int getErrorCode() {
        return 0;
    }
}
