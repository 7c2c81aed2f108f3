/*
 * Logs the outcome of an operation through the shared logger: an error-level line on failure and a
 * debug line on success, with no other effect.
 */
package app.callbacks;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.MessagingError;

public final class AckSendCallback implements STWOperationCallback {

    @Override
    public final void onError(com.dormeren.smartms.lib.core.api.Error error) {
        // The cast needs the error to be a MessagingError; any other Error subtype throws
        // ClassCastException before the log line runs.
        MessagingError exception = (MessagingError) error;
        STWLoggerHelper.LOGGER.e(Pair.create("NotificationMessagePopupActivity", "mSendAckListener"), "CUSTOM_VIEW", "on Error");
    }

    @Override
    public final void onSuccess() {
        STWLoggerHelper.LOGGER.d(Pair.create("NotificationMessagePopupActivity", "mSendAckListener"), "CUSTOM_VIEW", "onCompletion");
    }
}
