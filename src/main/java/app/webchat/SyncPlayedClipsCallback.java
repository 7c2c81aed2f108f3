/*
 * Relays the result of syncing played audio clips to an optional STWOperationCallback and then
 * logs it under the SYNC tag. Success calls onSuccess, a failure reply is reported through
 * OperationErrors with code 19, and a request error is reported with code 17, the same general
 * code the ack callback uses.
 */
package app.webchat;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.messaging.OperationErrors;
import com.dormeren.smartms.lib.core.data.provider.DataProvider;
import com.dormeren.smartms.lib.logger.Logger;

import app.sip.request.BaseRequest;

public final class SyncPlayedClipsCallback extends DataProvider {

    public final STWOperationCallback callback;

    public SyncPlayedClipsCallback(STWOperationCallback callback) {
        super(24);
        this.callback = callback;
    }

    @Override
    public void onSuccess(final Object response) {
        // Unlike the ack callback, the caller is notified before the log line is written.
        if (callback != null) {
            callback.onSuccess();
        }
        Logger.d(Pair.create("MessagingSyncManager", "sendSyncPlayedAudionClips"), "SYNC", "success");
    }

    @Override
    public void onFailure(String response) {
        if (callback != null) {
            // The reply text is not passed on, so callers only see the code and the fixed message.
            OperationErrors.notifyError(19, "Sync played audi clips failed.", callback);
        }
        Logger.d(Pair.create("MessagingSyncManager", "sendSyncPlayedAudionClips"), "SYNC", "fail");
    }

    @Override
    public void onError(final BaseRequest request, final int response) {
        if (callback != null) {
            OperationErrors.notifyError(17, "An error occurred, try again later.", callback);
        }
        Logger.d(Pair.create("MessagingSyncManager", "sendSyncPlayedAudionClips"), "SYNC", "error");
    }

}
