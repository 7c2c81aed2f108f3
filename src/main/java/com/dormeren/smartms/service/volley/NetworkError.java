package com.dormeren.smartms.service.volley;

/**
 * Indicates that there was a network error when performing a Volley request.
 */
public class NetworkError extends VolleyError {
    public NetworkError() {}

    @Override
    public final int getErrorCode() {
        // Code 2 marks network errors. The siblings use 6 for no connection, 4 for server and 5
        // for timeout.
        return 2;
    }

    public NetworkError(int code) {
        super(0);
    }
}
