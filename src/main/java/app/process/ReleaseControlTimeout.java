package app.process;

import android.util.Pair;

import app.sip.SipManager;
import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.mybusiness.BusinessErrorReporter;
import com.dormeren.smartms.lib.logger.Logger;

/**
 * Handles the timeout of the release control request.
 */
public final class ReleaseControlTimeout implements Runnable {

    public final String processUuid;
    public final STWOperationCallback callback;

    /**
     * Constructor.
     *
     * @param processUuid the uuid of the concerned process
     * @param callback    the callback
     */
    public ReleaseControlTimeout(String processUuid, STWOperationCallback callback) {
        this.processUuid = processUuid;
        this.callback = callback;
    }

    @Override
    public void run() {
        Logger.w(Pair.create("ProcessManager", "releaseTheControl"), "MY_BUSINESS_PROCESS", "Sending request timeout");
        // Removes the queued release control request for this uuid so it is not sent after the
        // timeout.
        SipManager.getInstance().removeRequestFromQueue(processUuid);
        if (callback != null) {
            // Code 3, matching onError in the release control callback.
            BusinessErrorReporter.reportError(3, "Sending request timeout", callback);
        }
    }
}
