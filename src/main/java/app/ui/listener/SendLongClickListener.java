/*
 * Handles a long press on the send button. When the messaging manager allows ack messages it opens
 * the parent's send options popup; otherwise it only logs.
 */
package app.ui.listener;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.ui.view.message.MessageContentEditView;

/**
 * Listener on message send button long click.
 */
public final class SendLongClickListener implements View.OnLongClickListener {

    private static final String TAG = "MessageContentEditView";

    public final MessageContentEditView parent;

    public SendLongClickListener(MessageContentEditView parent) {
        this.parent = parent;
    }

    @Override
    public final boolean onLongClick(View v) {
        STWLoggerHelper.LOGGER.i(Pair.create(TAG, "onLongClick"), "CUSTOM_VIEW", "Message EditText Send button longClick");
        // The permission is checked on each long press, so a change to it takes effect at the next
        // press.
        if (STWMessagingManager.getInstance().isMessageRequireAckAllowed(parent.getContext())) {
            parent.showPopup();
            // Returning true consumes the long press, while false leaves it unconsumed so the
            // view's normal handling continues.
            return true;
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "onLongClick"), "CUSTOM_VIEW", "Message ack not allowed from admin, Send standard message");
            return false;
        }
    }
}
