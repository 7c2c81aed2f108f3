/*
 * Click handling for the notification popup's four buttons, chosen by kind. Previous and next page
 * through the loaded messages with wrap-around, close ends the popup, and any other kind opens the
 * full conversation. Each click logs the current thread id, and every button except the view
 * button first runs handleDraftMessage.
 */
package app.callbacks;

import android.util.Pair;
import android.view.View;

import text.StringFormatter;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.messaging.usecase.ConversationUseCase;
import com.dormeren.smartms.ui.activity.NotificationMessagePopupActivity;

public final class NotificationPopupClickListener implements View.OnClickListener {
    public final int kind;
    public final NotificationMessagePopupActivity activity;

    public NotificationPopupClickListener(NotificationMessagePopupActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        NotificationMessagePopupActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                // handleDraftMessage runs while currentPosition still points at the message being
                // left, before the index moves.
                activity.handleDraftMessage();
                STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
                Pair pair = Pair.create("NotificationMessagePopupActivity", "mIconArrowLeft");
                StringFormatter.appendAndLog(new StringBuilder("mCurrentThreadId : "), activity.currentThreadId, delegate, pair, "CUSTOM_VIEW");
                int position = activity.currentPosition;
                // wrap around to the last message
                if (position > 0) {
                    activity.currentPosition = position - 1;
                } else {
                    activity.currentPosition = activity.messageCount - 1;
                }
                // These three calls read the new currentPosition, so they must follow the index
                // change. animatePage gets true here and false on the next button.
                activity.updateCurrentPage();
                activity.animatePage(true);
                activity.refreshCurrentMessage();
                // keepCurrentPosition is set to true only by the previous and next buttons.
                activity.keepCurrentPosition = true;
                return;
            }
            case 1: {
                activity.handleDraftMessage();
                STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
                Pair pair = Pair.create("NotificationMessagePopupActivity", "mIconArrowRight");
                StringFormatter.appendAndLog(new StringBuilder("mCurrentThreadId : "), activity.currentThreadId, delegate, pair, "CUSTOM_VIEW");
                int position = activity.currentPosition;
                // wrap around to the first message
                if (position < activity.messageCount - 1) {
                    activity.currentPosition = position + 1;
                } else {
                    activity.currentPosition = 0;
                }
                activity.updateCurrentPage();
                activity.animatePage(false);
                activity.refreshCurrentMessage();
                activity.keepCurrentPosition = true;
                return;
            }
            case 2: {
                STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
                Pair pair = Pair.create("NotificationMessagePopupActivity", "mCloseButton");
                StringFormatter.appendAndLog(new StringBuilder("mCurrentThreadId : "), activity.currentThreadId, delegate, pair, "CUSTOM_VIEW");
                // The draft is handled before finish(), so it runs while the popup is still alive.
                activity.handleDraftMessage();
                activity.finish();
                return;
            }
            default: {
                STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
                Pair pair = Pair.create("NotificationMessagePopupActivity", "mViewButton");
                StringFormatter.appendAndLog(new StringBuilder("mCurrentThreadId : "), activity.currentThreadId, delegate, pair, "CUSTOM_VIEW");
                // Unlike the other buttons, this one skips handleDraftMessage and leaves the popup
                // open; the conversation opens for the current thread id.
                ConversationUseCase.openConversation(activity, activity.currentThreadId, null, null, null, null, null, null, true);
                return;
            }
        }
    }
}
