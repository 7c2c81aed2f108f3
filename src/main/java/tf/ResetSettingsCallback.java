/*
 * Passes the result of a settings reset request to an optional STWOperationCallback, and reports
 * both failure paths as one fixed error.
 */
package tf;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.account.settings.SettingsErrorReporter;
import com.dormeren.smartms.lib.core.service.SettingsRequestCallback;

public final class ResetSettingsCallback implements SettingsRequestCallback {
    /**
     * May be null; each method checks it before use, so a null callback makes all three outcomes
     * no-ops.
     */
    public final STWOperationCallback mCallback;

    public ResetSettingsCallback(STWOperationCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onFailure(String msg) {
        if (mCallback != null) {
            SettingsErrorReporter.reportError(6, "reset settings is failed", mCallback);
        }
    }

    /**
     * Identical to onFailure: the received code is not forwarded, and code 6 with the fixed
     * message is reported instead.
     */
    @Override
    public void onErrorCode(int code) {
        if (mCallback != null) {
            SettingsErrorReporter.reportError(6, "reset settings is failed", mCallback);
        }
    }

    @Override
    public void onSuccess() {
        if (mCallback != null) {
            mCallback.onSuccess();
        }
    }
}
