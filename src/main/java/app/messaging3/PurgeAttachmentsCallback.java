/*
 * Receives the answer to the purge request that AttachmentManager.sendQuotaExceededPurgeAttachment
 * queues through SipManager, and maps it onto the caller's STWOperationCallback. An error code
 * becomes error 17, a failure message becomes error 20, and success passes through.
 */
package app.messaging3;

import android.content.Context;

import app.di.PreferenceStore;
import app.sip.request.BaseRequest;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.messaging.OperationErrors;
import com.dormeren.smartms.lib.core.data.provider.DataProvider;

public final class PurgeAttachmentsCallback extends DataProvider {

    public final STWOperationCallback callback;
    public final Context context;

    public PurgeAttachmentsCallback(Context context, STWOperationCallback callback) {
        super(24);
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onError(BaseRequest request, int errorCode) {
        if (callback != null) {
            OperationErrors.notifyError(17, "An error occurred, try again later.", callback);
        }
    }

    @Override
    public void onSuccess(Object response) {
        if (callback != null) {
            callback.onSuccess();
        }

        // This runs after the callback and even when no callback was given, so every successful
        // purge sets first_purge_attachments_request to false.
        PreferenceStore.getPreferences(context).put("first_purge_attachments_request", Boolean.FALSE);
    }

    @Override
    public void onFailure(String failureMessage) {
        if (callback != null) {
            OperationErrors.notifyError(20, "Send purge attachment request failed.", callback);
        }
    }

}
