/*
 * Deferred error report: when run, hands code 14 with the fixed empty-attachment message to
 * CompletionErrors, together with the callback captured at construction.
 */
package app.messaging.read;

import com.dormeren.smartms.lib.core.api.messaging.CompletionCallback;
import com.dormeren.smartms.lib.core.api.messaging.CompletionErrors;

public final class EmptyAttachmentErrorReporter implements Runnable {
    public final CompletionCallback callback;

    public EmptyAttachmentErrorReporter(CompletionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        CompletionErrors.notifyError(14, "Could not send an empty attachment!", callback);
    }
}
