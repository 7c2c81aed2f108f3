/*
 * Logs how handling a draft message ended. Each of the two callbacks writes one debug entry under
 * the MESSAGE category, tagged with the popup activity and handleDraftMessage. Neither callback
 * takes any other action.
 */
package app.callbacks;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CompletionCallback;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError;

public final class DraftMessageCallback implements CompletionCallback {
    @Override
    public final void completion(Integer messageId) {
        STWLoggerHelper.LOGGER.d(Pair.create("NotificationMessagePopupActivity", "handleDraftMessage"), "MESSAGE", "completion with messageId = " + messageId);
    }

    @Override
    public final void error(MessagingError error) {
        MessagingError err = (MessagingError) error;
        // Only the error's message text is logged. The error is not stored or rethrown, so callers
        // see no failure.
        STWLoggerHelper.LOGGER.d(Pair.create("NotificationMessagePopupActivity", "handleDraftMessage"), "MESSAGE", "handle draft message ==> onError - errorMessage = " + err.getMessage());
    }
}
