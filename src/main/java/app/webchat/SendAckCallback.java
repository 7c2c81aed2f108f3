/*
 * Receives the outcome of an ack-message request and relays it to an optional
 * STWOperationCallback, logging each outcome under the SYNC tag. A success is passed straight on,
 * a failure reply is reported through OperationErrors with code 18, and a request error is
 * reported with code 17.
 */
package app.webchat;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.messaging.OperationErrors;
import com.dormeren.smartms.lib.core.data.provider.DataProvider;
import com.dormeren.smartms.lib.logger.Logger;

import app.sip.request.BaseRequest;

public final class SendAckCallback extends DataProvider {

    public final STWOperationCallback callback;

    public SendAckCallback(STWOperationCallback callback) {
        super(24);
        this.callback = callback;
    }

    /**
     * The response body is ignored; only the fact of success reaches the caller.
     */
    @Override
    public void onSuccess(Object response) {
        Logger.d(Pair.create("MessagingSyncManager", "sendAckMessage"), "SYNC", "msg");
        // With no callback, each of the three handlers only writes its log line.
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onFailure(String data) {
        Logger.d(Pair.create("MessagingSyncManager", "sendAckMessage"), "SYNC", "fail");
        if (callback != null) {
            OperationErrors.notifyError(18, "Send ack message failed.", callback);
        }
    }

    @Override
    public void onError(BaseRequest request, int response) {
        Logger.d(Pair.create("MessagingSyncManager", "sendAckMessage"), "SYNC", "error");
        if (callback != null) {
            OperationErrors.notifyError(17, "An error occurred, try again later.", callback);
        }
    }

}
