/*
 * Handles taps on a received setting attachment. Each tap looks up the attachment again by the
 * view's attachment id, logs the record, and calls the view's onImageClick only when the stored
 * status is 5.
 */
package app.attachment5;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.ui.view.attachment.SettingAttachmentReceiveView;

public final class SettingReceiveClickListener implements View.OnClickListener {

    public final SettingAttachmentReceiveView view;

    public SettingReceiveClickListener(SettingAttachmentReceiveView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {

        // The record is fetched on every tap, so the check below uses the stored status, not the
        // view's own copy.
        BaseAttachment baseAttachment = STWAttachmentManager.getInstance().getAttachmentById(view.getContext(), view
                        .attachment.getAttachmentId());
        // The log line puts the record's string form straight after the label, with no separator.
        STWLoggerHelper.LOGGER.i(Pair.create("SettingAttachmentReceiveView", "initEvent"), "ATTACHMENT", "Setting attachment" + baseAttachment);
        // Only a status of exactly 5 opens the view's action; with any other status the tap ends
        // after the log.
        if (baseAttachment.getAttachmentStatus() == 5) {
            view.onImageClick();
        }
    }

}
