/*
 * Deferred error report whose code and message are chosen by kind when run() executes, then passed
 * to CompletionErrors with the stored callback.
 */
package app.messaging.read;

import com.dormeren.smartms.lib.core.api.messaging.CompletionCallback;
import com.dormeren.smartms.lib.core.api.messaging.CompletionErrors;

public final class MessageErrorRunnable implements Runnable {
    public final int kind;
    public final CompletionCallback callback;

    public MessageErrorRunnable(CompletionCallback callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Kind 0 gives code 4 with the create message. Kind 1 gives code 7 with the send-failed
        // message. Any other value, for example 2, gives code 17 with the missing-conversation
        // message.
        switch (kind) {
            case 0:
                CompletionErrors.notifyError(4, "Could not create the message and the corresponding conversation!", callback);
                return;
            case 1:
                CompletionErrors.notifyError(7, "Message sending is failed!", callback);
                return;
            default:
                CompletionErrors.notifyError(17, "Conversation does not exist!", callback);
                return;
        }
    }
}
