/*
 * Logs a long press on a sent address attachment's text and takes no other action.
 */
package app.attachment5;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.attachment.AddressAttachmentSendView;

public final class AddressSendLongClickListener implements View.OnLongClickListener {

    public final AddressAttachmentSendView view;

    public AddressSendLongClickListener(AddressAttachmentSendView view) {
        this.view = view;
    }

    @Override
    public boolean onLongClick(View v) {
        STWLoggerHelper.LOGGER.d(Pair.create("AddressAttachmentSendView", "initEvent"), "ATTACHMENT", "Address  Send Text is long pressed");
        // Returning false leaves the long press unconsumed, so the view's other touch handling
        // still gets the gesture.
        return false;
    }

}
