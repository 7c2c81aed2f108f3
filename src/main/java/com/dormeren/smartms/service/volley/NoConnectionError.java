package com.dormeren.smartms.service.volley;

/**
 * Indicates that the device could not find network to perform the request
 */
public class NoConnectionError extends VolleyError {
    public NoConnectionError() {}

    public NoConnectionError(Throwable exception) {
        super(exception);
    }

    @Override
    public final int getErrorCode() {
        // Code 6 marks a missing connection, as opposed to 2 for a general network error.
        return 6;
    }
}
