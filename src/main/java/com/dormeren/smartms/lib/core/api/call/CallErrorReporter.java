package com.dormeren.smartms.lib.core.api.call;

/**
 * Single point that turns a raw code into a CallError for CompletionCallback.
 */
public abstract class CallErrorReporter {

    // Wraps the code and message in a CallError and passes it to the callback.
    public static void reportError(int code, String message, CompletionCallback callback) {
        // A null callback throws NullPointerException; the code is not checked against ErrorCode.
        callback.onError(new CallError(code, message));
    }
}
