/*
 * Logs a long press on a sent link attachment's title at info level and takes no other action.
 */
package app.attachment5;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.attachment.LinkAttachmentSendView;

public final class LinkSendLongClickListener implements View.OnLongClickListener {

    public final LinkAttachmentSendView view;

    public LinkSendLongClickListener(LinkAttachmentSendView view) {
        this.view = view;
    }

    @Override
    public boolean onLongClick(View v) {
        STWLoggerHelper.LOGGER.i(Pair.create("LinkAttachmentSendView", "initEvent"), "ATTACHMENT", "Link Attachment Send Title is long pressed");
        // Returning false leaves the long press unconsumed, so other touch handling still gets the
        // gesture.
        return false;
    }

}
