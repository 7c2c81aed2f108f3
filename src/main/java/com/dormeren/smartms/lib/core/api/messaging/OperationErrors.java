/*
 * Same wrapping as CompletionErrors, but for an STWOperationCallback: code and text become a
 * MessagingError passed to onError.
 */
package com.dormeren.smartms.lib.core.api.messaging;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;

public abstract class OperationErrors {

    public static void notifyError(@MessagingError.ErrorCode int errorCode, String errorText, STWOperationCallback callback) {
        callback.onError(new MessagingError(errorCode, errorText));
    }

}
