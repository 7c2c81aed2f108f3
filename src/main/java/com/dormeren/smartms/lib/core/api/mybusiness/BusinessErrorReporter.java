/*
 * Wraps an error code and message in a MyBusinessError and passes it to the callback's onError;
 * the callback must not be null.
 */
package com.dormeren.smartms.lib.core.api.mybusiness;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;

public abstract class BusinessErrorReporter {

    public static void reportError(int errorCode, String errorMessage, STWOperationCallback callback) {
        callback.onError(new MyBusinessError(errorCode, errorMessage));
    }
}
