/*
 * Logs a long press on a received link attachment at debug level and takes no other action.
 */
package app.attachment5;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.attachment.LinkAttachmentReceiveView;

public final class LinkReceiveLongClickListener implements View.OnLongClickListener {

    public final LinkAttachmentReceiveView view;

    public LinkReceiveLongClickListener(LinkAttachmentReceiveView view) {
        this.view = view;
    }

    @Override
    public boolean onLongClick(View v) {
        STWLoggerHelper.LOGGER.d(Pair.create("LinkAttachmentReceiveView", "initEvent"), "ATTACHMENT", "Link Attachment Receive is long pressed");
        // Returning false leaves the long press unconsumed, so the view's other touch handling
        // still gets the gesture.
        return false;
    }

}
