/*
 * Runnable that, when run, reports error code 1 with "User is not logged into the app" to its
 * CompletionCallback through CompletionErrors, so the report can be posted and delivered later.
 */
package com.dormeren.smartms.lib.core.service;

import com.dormeren.smartms.lib.core.api.messaging.CompletionCallback;
import com.dormeren.smartms.lib.core.api.messaging.CompletionErrors;

public final class NotLoggedInNotifier implements Runnable {
    public final CompletionCallback callback;

    public NotLoggedInNotifier(CompletionCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        CompletionErrors.notifyError(1,
                "User is not logged into the app",
                callback);
    }
}
