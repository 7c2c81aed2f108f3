package app.process;

import android.util.Pair;

import app.sip.SipManager;
import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.mybusiness.BusinessErrorReporter;
import com.dormeren.smartms.lib.logger.Logger;

/**
 * Handles the timeout of the cancel repeat request.
 */
public final class CancelRepeatTimeout implements Runnable {

    public final String processUuid;
    public final STWOperationCallback callback;

    /**
     * Constructor.
     *
     * @param processUuid the uuid of the concerned process
     * @param callback    the callback
     */
    public CancelRepeatTimeout(String processUuid, STWOperationCallback callback) {
        this.processUuid = processUuid;
        this.callback = callback;
    }

    @Override
    public void run() {
        Logger.w(Pair.create("ProcessManager", "cancelRepeat"), "MY_BUSINESS_PROCESS", "Sending request timeout");
        // The queued request is looked up by process uuid, so only one pending request per process
        // can be removed this way.
        SipManager.getInstance().removeRequestFromQueue(processUuid);
        if (callback != null) {
            // Code 3 matches the onError code in the cancel repeat callback.
            BusinessErrorReporter.reportError(3, "Sending request timeout", callback);
        }
    }
}
