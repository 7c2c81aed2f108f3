/*
 * Passes each tap on a sent address attachment's image to the view: it writes a debug log entry,
 * then calls the view's onImageClick.
 */
package app.attachment5;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.attachment.AddressAttachmentSendView;

public final class AddressSendImageClickListener implements View.OnClickListener {

    public final AddressAttachmentSendView view;

    public AddressSendImageClickListener(AddressAttachmentSendView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        STWLoggerHelper.LOGGER.d(Pair.create("AddressAttachmentSendView", "initEvent"), "ATTACHMENT", "Address  Send Image is  pressed");
        // The only difference from AddressSendClickListener is the log text; both call
        // onImageClick.
        view.onImageClick();
    }

}
