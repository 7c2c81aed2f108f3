/*
 * Runnable that, when run, reports error code 2 with "message is null" to its CompletionCallback
 * through CompletionErrors, so the report can be posted and delivered later.
 */
package com.dormeren.smartms.lib.core.service;

import com.dormeren.smartms.lib.core.api.messaging.CompletionCallback;
import com.dormeren.smartms.lib.core.api.messaging.CompletionErrors;

public final class MessageNullNotifier implements Runnable {
    public final CompletionCallback callback;

    public MessageNullNotifier(CompletionCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        CompletionErrors.notifyError(2, "message is null", callback);
    }
}
