/*
 * Wraps a code and text in a MessagingError and passes it to onError.
 */
package com.dormeren.smartms.lib.core.api.messaging;

public abstract class CompletionErrors {

    public static void notifyError(@MessagingError.ErrorCode int errorCode, String errorText, CompletionCallback callback) {
        callback.onError(new MessagingError(errorCode, errorText));
    }

}
