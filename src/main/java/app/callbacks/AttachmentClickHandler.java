/*
 * Reacts to an attachment press in the notification popup by logging it and opening the full
 * conversation for the thread the popup currently shows.
 */
package app.callbacks;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.messaging.usecase.ConversationUseCase;
import com.dormeren.smartms.ui.activity.NotificationMessagePopupActivity;

public final class AttachmentClickHandler implements AttachmentListener {
    public final NotificationMessagePopupActivity activity;

    public AttachmentClickHandler(NotificationMessagePopupActivity activity) {
        this.activity = activity;
    }

    public final void onAttachmentPressed() {
        STWLoggerHelper.LOGGER.d(Pair.create("NotificationMessagePopupActivity", "onAttachmentClick"), "MESSAGE",
                "on attachment pressed");
        NotificationMessagePopupActivity activity = this.activity;
        // The thread id is read from the activity at press time, so it follows whatever thread the
        // popup shows when the press happens, not when this handler was built.
        ConversationUseCase.openConversation(activity, activity.currentThreadId, null, null, null, null, null, null, true);
    }
}
