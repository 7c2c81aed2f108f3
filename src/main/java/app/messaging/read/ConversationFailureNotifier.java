/*
 * Runnable that reports to a CreateConversationCallback, with MessagingError code 4, that a
 * conversation could not be created or updated. CreateConversationTask posts it when saving the
 * thread returns null.
 */
package app.messaging.read;

import com.dormeren.smartms.lib.core.api.messaging.CreateConversationCallback;
import com.dormeren.smartms.lib.core.api.messaging.MessagingError;

public final class ConversationFailureNotifier implements Runnable {
    public final CreateConversationCallback callback;

    public ConversationFailureNotifier(final CreateConversationCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.onError(new MessagingError(4, "Cannot create or update this conversation"));
    }
}
