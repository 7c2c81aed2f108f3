/*
 * Deferred error report: when run, hands code 4 with the fixed conversation create-or-update
 * message to CompletionErrors, together with the callback captured at construction.
 */
package app.messaging.read;

import com.dormeren.smartms.lib.core.api.messaging.CompletionCallback;
import com.dormeren.smartms.lib.core.api.messaging.CompletionErrors;

public final class ConversationErrorReporter implements Runnable {
    public final CompletionCallback callback;

    public ConversationErrorReporter(CompletionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        CompletionErrors.notifyError(4, "Cannot create or update this conversation", callback);
    }
}
