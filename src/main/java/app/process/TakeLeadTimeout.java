package app.process;

import android.util.Pair;

import app.sip.SipManager;
import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.mybusiness.BusinessErrorReporter;
import com.dormeren.smartms.lib.logger.Logger;

/**
 * Handles the timeout of the take the lead request.
 */
public final class TakeLeadTimeout implements Runnable {

    public final String processUuid;
    public final STWOperationCallback callback;

    /**
     * Constructor.
     *
     * @param processUuid the uuid of the concerned process
     * @param callback    the callback
     */
    public TakeLeadTimeout(String processUuid, STWOperationCallback callback) {
        this.processUuid = processUuid;
        this.callback = callback;
    }

    @Override
    public void run() {
        Logger.w(Pair.create("ProcessManager", "takeTheLead"), "MY_BUSINESS_PROCESS", "Sending request timeout");
        // Removes the queued take the lead request for this uuid before the timeout is reported.
        SipManager.getInstance().removeRequestFromQueue(processUuid);
        if (callback != null) {
            // Code 3, the same one the take the lead callback reports on a request error.
            BusinessErrorReporter.reportError(3, "Sending request timeout", callback);
        }
    }
}
