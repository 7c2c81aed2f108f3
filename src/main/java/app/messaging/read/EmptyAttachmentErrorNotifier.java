/*
 * Defers an error report: run() passes code 14 and a fixed empty-attachment message to
 * CompletionErrors for the stored callback, on whatever thread executes it.
 */
package app.messaging.read;

import com.dormeren.smartms.lib.core.api.messaging.CompletionCallback;
import com.dormeren.smartms.lib.core.api.messaging.CompletionErrors;

public final class EmptyAttachmentErrorNotifier implements Runnable {
    public final CompletionCallback callback;

    public EmptyAttachmentErrorNotifier(CompletionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        CompletionErrors.notifyError(14, "Could not send an empty attachment!", callback);
    }
}
