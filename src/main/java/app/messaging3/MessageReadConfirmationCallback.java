/*
 * Maps the outcome of a message-read-confirmation settings request onto the caller's
 * STWOperationCallback. Success passes straight through, a failure reason becomes error 21 and any
 * error code becomes error 17. Every branch does nothing when the callback is null.
 */
package app.messaging3;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.messaging.OperationErrors;
import com.dormeren.smartms.lib.core.service.SettingsRequestCallback;

public final class MessageReadConfirmationCallback implements SettingsRequestCallback {

    public final STWOperationCallback callback;

    public MessageReadConfirmationCallback(STWOperationCallback callback) {
        this.callback = callback;
    }

    /**
     * Called on failure
     *
     * @param reason failure reason
     */
    @Override
    public void onFailure(String reason) {
        if (callback != null) {
            OperationErrors.notifyError(21, "Send message read confirmation request failed.", callback);
        }
    }

    /**
     * The code received is not forwarded, so every code yields the same generic error 17.
     */
    @Override
    public void onErrorCode(int code) {
        if (callback != null) {
            OperationErrors.notifyError(17, "An error occurred, try again later.", callback);
        }
    }

    /**
     * Called on success
     */
    @Override
    public void onSuccess() {
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
