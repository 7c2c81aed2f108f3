/*
 * Receives the outcome of a cancel-repeat request and passes it on to the caller's callback. Every
 * outcome first clears all pending work on the handler. Success then marks the process item as
 * syncing by writing sync_in_progress = 1 through the notification helper, and only after that
 * reports success. A request error is reported with code 3 and a failure with code 2, both through
 * the business error reporter. The handler must not be null, because every outcome calls it
 * without a check; the callback may be null.
 */
package app.process;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.util.Pair;

import app.sip.request.BaseRequest;
import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.mybusiness.BusinessErrorReporter;
import com.dormeren.smartms.lib.core.data.item.ProcessItem;
import com.dormeren.smartms.lib.core.data.provider.DataProvider;
import com.dormeren.smartms.lib.core.data.provider.NotificationHelper;
import com.dormeren.smartms.lib.logger.Logger;

/**
 * Handles the result of the cancel repeat request.
 */
public final class CancelRepeatCallback extends DataProvider {
    public final Handler handler;
    public final Context context;
    public final ProcessItem item;
    public final STWOperationCallback callback;

    /**
     * Constructor.
     */
    public CancelRepeatCallback(Handler handler, Context context, ProcessItem item, STWOperationCallback callback) {
        super(24);
        this.handler = handler;
        this.context = context;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object data) {
        Logger.i(Pair.create("ProcessManager", "cancelRepeat"), "MY_BUSINESS_PROCESS", "Cancel repeat process request successfully sent");
        // Passing null removes every callback and message on this handler, not just those for this
        // request. Doing it first keeps anything still queued there from firing once the outcome
        // is known.
        handler.removeCallbacksAndMessages(null);

        final ContentValues cv = new ContentValues();
        cv.put("sync_in_progress", 1);
        NotificationHelper.getInstance().updateProcess(context, item, cv);

        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onError(BaseRequest request, int errorCode) {
        Logger.w(Pair.create("ProcessManager", "cancelRepeat"), "MY_BUSINESS_PROCESS", "Process cancel schedule request error");
        handler.removeCallbacksAndMessages(null);
        if (callback != null) {
            BusinessErrorReporter.reportError(3, "An error occurred while sending cancel repeat process request!", callback);
        }
    }

    @Override
    public void onFailure(String data) {
        Logger.w(Pair.create("ProcessManager", "cancelRepeat"), "MY_BUSINESS_PROCESS", "Cancel repeat process request failed");
        handler.removeCallbacksAndMessages(null);
        if (callback != null) {
            BusinessErrorReporter.reportError(2, "An error occurred while sending cancel repeat process request!", callback);
        }
    }
}
