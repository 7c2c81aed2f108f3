/*
 * Each run reports error code 5, "Recipient not found", to the stored callback through
 * OperationErrors. The callback is fixed at construction.
 */
package app.messaging3;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.messaging.OperationErrors;

public final class RecipientNotFoundRunnable implements Runnable {

    public final STWOperationCallback callback;

    public RecipientNotFoundRunnable(STWOperationCallback callback) {
        this.callback = callback;
    }


    @Override
    public void run() {
        OperationErrors.notifyError(5, "Recipient not found", callback);
    }
}
