/*
 * Handles the outcome of a cancel-schedule request and forwards it to the caller's callback. Each
 * of the three outcomes clears everything pending on the handler first. On success the process
 * item is flagged with sync_in_progress = 1 via the notification helper, and the update is
 * requested before success is reported. An error is reported as code 3 and a failure as code 2
 * through the business error reporter; with a null callback these outcomes are only logged.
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
 * Handles the result of the cancel schedule request.
 */
public final class CancelScheduleCallback extends DataProvider {
    public final Handler handler;
    public final Context context;
    public final ProcessItem item;
    public final STWOperationCallback callback;

    /**
     * Constructor.
     */
    public CancelScheduleCallback(Handler handler, Context context, ProcessItem item, STWOperationCallback callback) {
        super(24);
        this.handler = handler;
        this.context = context;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object data) {
        Logger.i(Pair.create("ProcessManager", "cancelProcess"), "MY_BUSINESS_PROCESS", "Process cancel schedule request successfully sent");
        // A null argument drops all callbacks and messages queued on this handler, so a delayed
        // task posted there cannot run after a result has arrived.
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
        Logger.w(Pair.create("ProcessManager", "cancelProcess"), "MY_BUSINESS_PROCESS", "Process cancel schedule request error");
        handler.removeCallbacksAndMessages(null);
        if (callback != null) {
            BusinessErrorReporter.reportError(3, "An error occurred while sending cancel schedule request!", callback);
        }
    }

    @Override
    public void onFailure(String data) {
        Logger.w(Pair.create("ProcessManager", "cancelProcess"), "MY_BUSINESS_PROCESS", "Process cancel schedule request failed");
        handler.removeCallbacksAndMessages(null);
        if (callback != null) {
            BusinessErrorReporter.reportError(2, "An error occurred while sending cancel schedule request!", callback);
        }
    }
}
