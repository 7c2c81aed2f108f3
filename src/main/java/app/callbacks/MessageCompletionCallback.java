/*
 * Handles the result of sending a message from the notification popup. Success needs no action; a
 * failure is logged and shown to the user as a toast chosen by the error code.
 */
package app.callbacks;

import android.util.Pair;
import android.widget.Toast;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CompletionCallback;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError;
import com.dormeren.smartms.ui.activity.NotificationMessagePopupActivity;

public final class MessageCompletionCallback implements CompletionCallback {
    public final NotificationMessagePopupActivity activity;

    public MessageCompletionCallback(NotificationMessagePopupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void completion(Integer num) {}

    @Override
    public final void error(MessagingError error) {
        com.dormeren.smartms.lib.core.api_ktx.Error messagingError = (MessagingError) error;
        STWLoggerHelper.LOGGER.w(Pair.create("NotificationMessagePopupActivity", "completionCallback"), "MESSAGE",
                "error occurs when sending a message :" + messagingError.getMessage());
        // Example: code 27 gives a short toast, code 30 gives a long toast with its own text, and
        // any other code, such as 5, gives a long toast with a third text.
        int code = messagingError.getCode();
        NotificationMessagePopupActivity activity = this.activity;
        if (code != 27) {
            if (code != 30) {
                Toast.makeText(activity, 2132019265, 1).show();
            } else {
                Toast.makeText(activity, 2132018182, 1).show();
            }
        } else {
            Toast.makeText(activity, 2132017269, 0).show();
        }
    }
}
