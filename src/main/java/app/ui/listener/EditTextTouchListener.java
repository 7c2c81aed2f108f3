/*
 * Watches touches on the message text field. When a finger lifts, it hides the attachment popup
 * and fires the parent's click.
 */
package app.ui.listener;

import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.message.MessageContentEditView;

/**
 * Listener on edit text touch.
 */
public final class EditTextTouchListener implements View.OnTouchListener {

    private static final String TAG = "MessageContentEditView";

    public final MessageContentEditView parent;

    public EditTextTouchListener(MessageContentEditView parent) {
        this.parent = parent;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            STWLoggerHelper.LOGGER.i(Pair.create(TAG, "initEvent"), "CUSTOM_VIEW", "Message EditText is touched   " + event.getAction());
            parent.getContentEditTouchListener();
            parent.hideAttachmentPopupWindow();
            // Triggers the parent's own click handling for the touch.
            parent.performClick();
        }
        // Returning false leaves the event unconsumed, so the text field still handles the touch
        // itself, for example by placing the cursor.
        return false;
    }
}
