package com.dormeren.smartms.service.volley;

/**
 * Indicates that the server responded with an error response.
 */
public class ServerError extends VolleyError {
    public ServerError() {}

    @Override
    public final int getErrorCode() {
        // Code 4 marks an error response from the server.
        return 4;
    }

    public ServerError(int code) {
        super(0);
    }
}
