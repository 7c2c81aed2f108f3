/*
 * Maps the progress events of a process-completion run onto the caller's callback. onStart only
 * logs, and onFinish logs and reports success. onFailed logs a warning about the recipients and
 * reports error code 5 with a validation message through the business error reporter. When the
 * callback is null, every event is logged and nothing else happens.
 */
package app.process;

import android.util.Pair;

import app.recipients.ProgressListener;
import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.mybusiness.BusinessErrorReporter;
import com.dormeren.smartms.lib.logger.Logger;

/**
 * Complete process listener.
 */
public final class CompleteProcessListener implements ProgressListener {

    /**
     * The complete callback
     */
    public final STWOperationCallback callback;

    /**
     * Constructor
     *
     * @param callback the complete callback
     */
    public CompleteProcessListener(STWOperationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {
        Logger.i(Pair.create("ProcessManager", "completeProcess"), "MY_BUSINESS_PROCESS", "Start process completion");
    }

    @Override
    public void onFinish() {
        Logger.i(Pair.create("ProcessManager", "completeProcess"), "MY_BUSINESS_PROCESS", "Complete process finished");
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onFailed() {
        Logger.w(Pair.create("ProcessManager", "completeProcess"), "MY_BUSINESS_PROCESS", "Invalid recipients!");
        // Code 5 with this message is the same result the cancel and submit listeners report on
        // failure.
        if (callback != null) {
            BusinessErrorReporter.reportError(5, "Process Validation failed", callback);
        }
    }

}
