package com.dormeren.smartms.service.volley;

/**
 * Indicates that the server would not respond to the request (timeout).
 */
public class TimeoutError extends VolleyError {
    @Override
    public final int getErrorCode() {
        // Code 5 marks a request that timed out.
        return 5;
    }
}
