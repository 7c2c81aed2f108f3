/*
 * Handles a tap on the composer's attachment icon. If an attachment is already set, it logs a
 * warning and shows a short toast. Otherwise it toggles the attachment selector popup owned by the
 * parent view, sizing the popup to the full display width before showing it anchored to the
 * attachment button.
 */
package app.ui.listener;

import android.app.Activity;
import android.graphics.Point;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.widget.Toast;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.message.MessageContentEditView;

/**
 * Listener on attachment icon click.
 */
public final class AttachmentIconClickListener implements View.OnClickListener {

    /**
     * Uses the parent view's tag so these log lines group with the view's own entries.
     */
    private static final String TAG = "MessageContentEditView";

    public final MessageContentEditView parent;

    public AttachmentIconClickListener(MessageContentEditView parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        STWLoggerHelper.LOGGER.i(Pair.create(TAG, "onClick"), "MESSAGE", "Attachment icon clicked");
        parent.getContentEditTouchListener();
        if (parent.getAttachment() != null) {
            STWLoggerHelper.LOGGER.w(Pair.create(TAG, "onClick"), "MESSAGE", "Add new attachment while composer already contain an attachment");
            // The composer holds one attachment, so a second pick is refused here before any popup
            // opens.
            Toast.makeText(parent.getContext(), 2132019503, Toast.LENGTH_SHORT).show();
        } else {
            if (parent.attachmentSelectorPopup.isShowing()) {
                //Hide popup window
                parent.hideAttachmentPopupWindow();
            } else {
                // parent.context must be an Activity, because the cast fails for any other
                // context.
                Display display = ((Activity) parent.context).getWindowManager().getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                int width = point.x;
                //Show popup window
                parent.attachmentSelectorPopup.setWidth(width);
                STWLoggerHelper.LOGGER.i(Pair.create(TAG, "showAttachmentPopupView"), "CUSTOM_VIEW", "Show FooterAttachmentsView popup");
                parent.attachmentSelectorPopup.showAnimated(parent.attachmentButton);
            }
        }
    }
}
