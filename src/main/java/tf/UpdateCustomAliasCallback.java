/*
 * Turns the outcome of a custom alias update request into calls on an optional
 * STWOperationCallback, with both failure paths giving one fixed error report.
 */
package tf;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.account.settings.SettingsErrorReporter;
import com.dormeren.smartms.lib.core.service.SettingsRequestCallback;

public final class UpdateCustomAliasCallback implements SettingsRequestCallback {
    /**
     * May be null; every method tests it first, so a null callback turns each outcome into a
     * no-op.
     */
    public final STWOperationCallback mCallback;

    public UpdateCustomAliasCallback(STWOperationCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onFailure(String msg) {
        if (mCallback != null) {
            SettingsErrorReporter.reportError(15, "update user custom alias is failed", mCallback);
        }
    }

    /**
     * Same report as onFailure; the received code is not passed on, and code 15 with the fixed
     * message is sent.
     */
    @Override
    public void onErrorCode(int code) {
        if (mCallback != null) {
            SettingsErrorReporter.reportError(15, "update user custom alias is failed", mCallback);
        }
    }

    @Override
    public void onSuccess() {
        if (mCallback != null) {
            mCallback.onSuccess();
        }
    }
}
