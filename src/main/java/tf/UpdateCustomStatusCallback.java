/*
 * Passes the result of a custom status update request to an optional STWOperationCallback, and
 * reports both failure forms as one fixed error.
 */
package tf;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.account.settings.SettingsErrorReporter;
import com.dormeren.smartms.lib.core.service.SettingsRequestCallback;

public final class UpdateCustomStatusCallback implements SettingsRequestCallback {
    /**
     * Null is allowed; each method checks it, so without a callback all outcomes are ignored.
     */
    public final STWOperationCallback mCallback;

    public UpdateCustomStatusCallback(STWOperationCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onFailure(String msg) {
        if (mCallback != null) {
            SettingsErrorReporter.reportError(1, "update user custom status is failed", mCallback);
        }
    }

    /**
     * Reports exactly as onFailure does; the incoming code is not forwarded, and the fixed code 1
     * goes out instead.
     */
    @Override
    public void onErrorCode(int code) {
        if (mCallback != null) {
            SettingsErrorReporter.reportError(1, "update user custom status is failed", mCallback);
        }
    }

    @Override
    public void onSuccess() {
        if (mCallback != null) {
            mCallback.onSuccess();
        }
    }
}
