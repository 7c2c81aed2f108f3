/*
 * Logs a long press on a received contact-card attachment at info level and takes no other action.
 */
package app.attachment5;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.attachment.VCardAttachmentReceiveView;

public final class VCardReceiveLongClickListener implements View.OnLongClickListener {

    public final VCardAttachmentReceiveView view;

    public VCardReceiveLongClickListener(VCardAttachmentReceiveView view) {
        this.view = view;
    }

    @Override
    public boolean onLongClick(View v) {
        STWLoggerHelper.LOGGER.i(Pair.create("VCardAttachmentReceiveView", "initEvent"), "ATTACHMENT", "Contact Name is long pressed");
        // Returning false leaves the long press unconsumed, so the view's other touch handling
        // still gets the gesture.
        return false;
    }

}
