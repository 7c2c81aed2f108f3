/*
 * Runnable that reports to a CreateConversationCallback, with MessagingError code 4, that the
 * conversation already exists. CreateConversationTask posts it when thread construction finds an
 * existing thread.
 */
package app.messaging.read;

import com.dormeren.smartms.lib.core.api.messaging.CreateConversationCallback;
import com.dormeren.smartms.lib.core.api.messaging.MessagingError;

public final class ConversationExistsNotifier implements Runnable {
    public final CreateConversationCallback callback;

    public ConversationExistsNotifier(final CreateConversationCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.onError(new MessagingError(4, "Conversation already exist!"));
    }
}
