/*
 * Runnable that reports success only when the result code is 0 and the failed flag is false. Any
 * other combination, such as code 0 with failed set, reports error code 17 with a generic retry
 * message. The callback is used without a null check.
 */
package com.dormeren.smartms.lib.core.service;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.messaging.OperationErrors;

public final class ResultNotifier implements Runnable {
    public final int resultCode;
    public final boolean failed;
    public final STWOperationCallback callback;

    public ResultNotifier(int resultCode, boolean failed, STWOperationCallback callback) {
        this.resultCode = resultCode;
        this.failed = failed;
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (resultCode == 0 && !failed) {
            callback.onSuccess();
        } else {
            OperationErrors.notifyError(17, "An error occurred, try again later.",
                    callback);
        }
    }
}
