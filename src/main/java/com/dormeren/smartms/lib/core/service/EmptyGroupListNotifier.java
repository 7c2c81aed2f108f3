/*
 * Runnable that, when run, reports error code 5 with "list of groups is empty" through
 * OperationErrors to the stored callback, so the report can be posted and delivered later.
 */
package com.dormeren.smartms.lib.core.service;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.messaging.OperationErrors;

public final class EmptyGroupListNotifier implements Runnable {
    public final STWOperationCallback callback;

    public EmptyGroupListNotifier(STWOperationCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        OperationErrors.notifyError(5,
                "list of groups is empty",
                callback);
    }
}
