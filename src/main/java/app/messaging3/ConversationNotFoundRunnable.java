/*
 * Each run reports error code 3, "Conversation not found", to the stored callback through
 * OperationErrors. The callback is fixed at construction.
 */
package app.messaging3;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.messaging.OperationErrors;

public final class ConversationNotFoundRunnable implements Runnable {

    public final STWOperationCallback callback;

    public ConversationNotFoundRunnable(STWOperationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        OperationErrors.notifyError(3, "Conversation not found", callback);
    }
}
