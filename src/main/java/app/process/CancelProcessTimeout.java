package app.process;

import android.util.Pair;

import app.sip.SipManager;
import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.mybusiness.BusinessErrorReporter;
import com.dormeren.smartms.lib.logger.Logger;

/**
 * Handles the timeout of the cancel process request.
 */
public final class CancelProcessTimeout implements Runnable {

    public final String processUuid;
    public final STWOperationCallback callback;

    /**
     * Constructor.
     *
     * @param processUuid the uuid of the concerned process
     * @param callback    the callback
     */
    public CancelProcessTimeout(String processUuid, STWOperationCallback callback) {
        this.processUuid = processUuid;
        this.callback = callback;
    }

    @Override
    public void run() {
        Logger.w(Pair.create("ProcessManager", "cancelProcess"), "MY_BUSINESS_PROCESS", "Sending request timeout");
        // Drops the still-queued request under this process uuid so it is not sent after the
        // caller has already been told it timed out.
        SipManager.getInstance().removeRequestFromQueue(processUuid);
        // The callback is optional; with none, the timeout only logs and dequeues.
        if (callback != null) {
            // Error code 3 is the same one the request callbacks report for onError, so a timeout
            // and a request error look alike to the caller.
            BusinessErrorReporter.reportError(3, "Sending request timeout", callback);
        }
    }
}
