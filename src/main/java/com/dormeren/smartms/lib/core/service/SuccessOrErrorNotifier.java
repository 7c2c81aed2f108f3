/*
 * Runnable mapping a result code to the callback: 0 calls onSuccess, while any non-zero code, such
 * as -1 or 2, reports error code 17 with a generic retry message through OperationErrors. The
 * callback is used without a null check.
 */
package com.dormeren.smartms.lib.core.service;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.messaging.OperationErrors;

public final class SuccessOrErrorNotifier implements Runnable {
    public final int resultCode;
    public final STWOperationCallback callback;

    public SuccessOrErrorNotifier(int resultCode, STWOperationCallback callback) {
        this.resultCode = resultCode;
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (resultCode == 0) {
            callback.onSuccess();
        } else {
            OperationErrors.notifyError(17,
                    "An error occurred, try again later.",
                    callback);
        }
    }
}
