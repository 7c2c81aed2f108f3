/*
 * Handles taps on a received contact-card attachment. Each tap looks up the attachment again by
 * the view's attachment id, logs the press, and calls the view's onImageClick only when the stored
 * status is 5.
 */
package app.attachment5;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.ui.view.attachment.VCardAttachmentReceiveView;

public final class VCardReceiveClickListener implements View.OnClickListener {

    public final VCardAttachmentReceiveView view;

    public VCardReceiveClickListener(VCardAttachmentReceiveView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {

        // The record is fetched on every tap, so the check below uses the stored status, not the
        // view's own copy.
        BaseAttachment baseAttachment = STWAttachmentManager.getInstance().getAttachmentById(view.getContext(), view
                .attachment.getAttachmentId());
        STWLoggerHelper.LOGGER.i(Pair.create("VCardAttachmentReceiveView", "initEvent"), "ATTACHMENT", "Contact Name is pressed");
        // Only a status of exactly 5 opens the view's action; with any other status the tap ends
        // after the log.
        if (baseAttachment.getAttachmentStatus() == 5) {
            view.onImageClick();
        }
    }

}
