/*
 * Turns the progress events of a cancel-process operation into log entries and a result on the
 * caller's callback. Start only logs. Finish logs and reports success. Failure logs a warning and
 * reports error code 5 with a validation message through the business error reporter. A null
 * callback is allowed: every event still logs, but nothing is reported.
 */
package app.process;

import android.util.Pair;

import app.recipients.ProgressListener;
import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.mybusiness.BusinessErrorReporter;
import com.dormeren.smartms.lib.logger.Logger;

/**
 * Cancel process listener.
 */
public final class CancelProcessListener implements ProgressListener {

    public final STWOperationCallback callback;

    /**
     * Constructor.
     *
     * @param callback The given callback
     */
    public CancelProcessListener(STWOperationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {
        Logger.i(Pair.create("ProcessManager", "cancelProcess"), "MY_BUSINESS_PROCESS", "Start cancel process operation");
    }

    @Override
    public void onFinish() {
        Logger.i(Pair.create("ProcessManager", "cancelProcess"), "MY_BUSINESS_PROCESS", "Cancel process finished");
        // Without this check a listener built with a null callback would throw here instead of
        // just logging.
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onFailed() {
        Logger.w(Pair.create("ProcessManager", "cancelProcess"), "MY_BUSINESS_PROCESS", "Cancel process failed!");
        if (callback != null) {
            BusinessErrorReporter.reportError(5, "Process Validation failed", callback);
        }
    }

}
