/*
 * Adapts a settings request result to an STWOperationCallback: success is passed on, and both
 * failure paths report error 14 with one fixed message.
 */
package app.call5;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.account.settings.SettingsErrorReporter;
import com.dormeren.smartms.lib.core.service.SettingsRequestCallback;

public final class CallForwardingCallback implements SettingsRequestCallback {
    @Override
    public void onFailure(String reason) {
        if (callback != null) {
            SettingsErrorReporter.reportError(14, "Update call forwarding settings failed", callback);
        }
    }

    @Override
    public void onErrorCode(int code) {
        if (callback != null) {
            SettingsErrorReporter.reportError(14, "Update call forwarding settings failed", callback);
        }
    }

    @Override
    public void onSuccess() {
        if (callback != null) {
            callback.onSuccess();
        }
    }


    /**
     * May be null, in which case all three results are silently dropped; every method checks it.
     */
    public final STWOperationCallback callback;

    public CallForwardingCallback(STWOperationCallback callback) {
        this.callback = callback;
    }

}
