/*
 * Turns the three outcomes of a user availability change request into calls on an optional
 * STWOperationCallback, with both failure paths giving one fixed error report.
 */
package tf;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.account.settings.SettingsErrorReporter;
import com.dormeren.smartms.lib.core.service.SettingsRequestCallback;

public final class ChangeAvailabilityCallback implements SettingsRequestCallback {
    /**
     * May be null; each method checks it first, so a null callback makes every outcome a no-op.
     */
    public final STWOperationCallback mCallback;

    public ChangeAvailabilityCallback(STWOperationCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onFailure(String msg) {
        if (mCallback != null) {
            SettingsErrorReporter.reportError(5, "Change user availability is failed", mCallback);
        }
    }

    /**
     * Reports exactly what onFailure reports; the received code is not passed on, and code 5 is
     * sent instead.
     */
    @Override
    public void onErrorCode(int code) {
        if (mCallback != null) {
            SettingsErrorReporter.reportError(5, "Change user availability is failed", mCallback);
        }
    }

    @Override
    public void onSuccess() {
        if (mCallback != null) {
            mCallback.onSuccess();
        }
    }
}
