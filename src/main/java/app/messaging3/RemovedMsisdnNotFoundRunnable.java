/*
 * Each run reports error code 5 to the stored callback, with a message saying the removedMsisdn is
 * missing from the local database. It shares that code with the recipient-not-found error.
 */
package app.messaging3;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.messaging.OperationErrors;

public final class RemovedMsisdnNotFoundRunnable implements Runnable {

    public final STWOperationCallback callback;

    public RemovedMsisdnNotFoundRunnable(STWOperationCallback callback) {
        this.callback = callback;
    }


    @Override
    public void run() {
        OperationErrors.notifyError(5, "The removedMsisdn does not exist in the local DB", callback);
    }
}
