package app.messaging3;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.messaging.OperationErrors;

/**
 * Operation error dispatcher for messaging operations
 *
 */
public final class RecipientNotFoundAlert implements Runnable {

    /**
     * Messaging operation callback
     */
    public final STWOperationCallback callback;

    /**
     * Constructor
     *
     * @param callback messaging operation callback
     */
    public RecipientNotFoundAlert(STWOperationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        OperationErrors.notifyError(5, "Recipient not found", callback);
    }
}
