/*
 * Receives the outcome of a take-the-lead request and hands it to the caller's callback. Unlike
 * the cancel and release callbacks, success changes no stored process data: it only clears the
 * handler and reports success. A request error becomes code 3 and a failure code 2 through the
 * business error reporter. The handler is used in every outcome, so it must not be null; the
 * callback may be.
 */
package app.process;

import android.os.Handler;
import android.util.Pair;

import app.sip.request.BaseRequest;
import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.mybusiness.BusinessErrorReporter;
import com.dormeren.smartms.lib.core.data.provider.DataProvider;
import com.dormeren.smartms.lib.logger.Logger;

/**
 * Handles the result of the take the lead request.
 */
public final class TakeLeadCallback extends DataProvider {
    public final Handler handler;
    public final STWOperationCallback callback;

    /**
     * Constructor.
     */
    public TakeLeadCallback(Handler handler, STWOperationCallback callback) {
        super(24);
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object data) {
        Logger.i(Pair.create("ProcessManager", "takeTheLead"), "MY_BUSINESS_PROCESS", "Take the lead request successfully sent");
        // A null argument removes all pending callbacks and messages on the handler, so nothing
        // queued there runs after the result.
        handler.removeCallbacksAndMessages(null);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onError(BaseRequest request, int errorCode) {
        Logger.w(Pair.create("ProcessManager", "takeTheLead"), "MY_BUSINESS_PROCESS", "Take the lead request error");
        handler.removeCallbacksAndMessages(null);
        if (callback != null) {
            BusinessErrorReporter.reportError(3, "An error occurred while sending take the lead request!", callback);
        }
    }

    @Override
    public void onFailure(String data) {
        Logger.w(Pair.create("ProcessManager", "takeTheLead"), "MY_BUSINESS_PROCESS", "Take the lead request failed");
        handler.removeCallbacksAndMessages(null);
        if (callback != null) {
            BusinessErrorReporter.reportError(2, "An error occurred while sending take the lead request!", callback);
        }
    }
}
