/*
 * Relays the progress of a process submission to the caller's callback. The start event is only
 * logged, and finishing logs and calls onSuccess. Failing logs an invalid-recipients warning and
 * reports code 5 with a validation message through the business error reporter. With a null
 * callback each event still logs, but no result reaches anyone.
 */
package app.process;

import android.util.Pair;

import app.recipients.ProgressListener;
import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.mybusiness.BusinessErrorReporter;
import com.dormeren.smartms.lib.logger.Logger;

/**
 * Submit process listener.
 */
public final class SubmitProcessListener implements ProgressListener {

    /**
     * The submit callback
     */
    public final STWOperationCallback callback;

    /**
     * Constructor
     *
     * @param callback the submit callback
     */
    public SubmitProcessListener(STWOperationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {
        Logger.i(Pair.create("ProcessManager", "submitProcess"), "MY_BUSINESS_PROCESS", "Start process submission");
    }

    @Override
    public void onFinish() {
        Logger.i(Pair.create("ProcessManager", "submitProcess"), "MY_BUSINESS_PROCESS", "Submit process finished");
        // Success is reported only from onFinish, so a caller hears nothing after onStart alone.
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onFailed() {
        Logger.w(Pair.create("ProcessManager", "submitProcess"), "MY_BUSINESS_PROCESS", "Invalid recipients!");
        if (callback != null) {
            BusinessErrorReporter.reportError(5, "Process Validation failed", callback);
        }
    }

}
