/*
 * Bridges save-process progress events to the caller's callback. Start only logs, finish reports
 * success, and a failure reports code 4 with a synchronisation message through the business error
 * reporter. Each event is logged under the saveProcess tag whether or not a callback was given.
 */
package app.process;

import android.util.Pair;

import app.recipients.ProgressListener;
import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.mybusiness.BusinessErrorReporter;
import com.dormeren.smartms.lib.logger.Logger;

/**
 * Save process listener.
 */
public final class SaveProcessListener implements ProgressListener {

    /**
     * The save callback
     */
    public final STWOperationCallback callback;

    /**
     * Constructor
     *
     * @param callback the save callback
     */
    public SaveProcessListener(STWOperationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {
        Logger.i(Pair.create("ProcessManager", "saveProcess"), "MY_BUSINESS_PROCESS", "onStart");
    }

    @Override
    public void onFinish() {
        Logger.i(Pair.create("ProcessManager", "saveProcess"), "MY_BUSINESS_PROCESS", "onFinish");
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onFailed() {
        Logger.w(Pair.create("ProcessManager", "saveProcess"), "MY_BUSINESS_PROCESS", "onFailed");
        if (callback != null) {
            // Code 4 differs from the code 5 that the submit and complete listeners report on
            // failure.
            BusinessErrorReporter.reportError(4, "Cannot synchronize process", callback);
        }
    }
}
