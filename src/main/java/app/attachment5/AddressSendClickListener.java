/*
 * Passes each tap on a sent address attachment's text to the view: it writes a debug log entry,
 * then calls the view's onImageClick.
 */
package app.attachment5;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.attachment.AddressAttachmentSendView;

public final class AddressSendClickListener implements View.OnClickListener {

    public final AddressAttachmentSendView view;

    public AddressSendClickListener(AddressAttachmentSendView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        STWLoggerHelper.LOGGER.d(Pair.create("AddressAttachmentSendView", "initEvent"), "ATTACHMENT", "Address  Send Text is  pressed");
        // A text tap opens the same action as an image tap, because it calls the same onImageClick
        // method.
        view.onImageClick();
    }

}
