package app.messaging3;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.messaging.OperationErrors;

/**
 * Operation error dispatcher for messaging operations
 *
 */
public final class ConversationNotFoundNotifier implements Runnable {

    /**
     * Messaging operation callback
     */
    public final STWOperationCallback callback;

    /**
     * Constructor
     *
     * @param callback messaging operation callback
     */
    public ConversationNotFoundNotifier(STWOperationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        OperationErrors.notifyError(3, "Conversation not found", callback);
    }
}
