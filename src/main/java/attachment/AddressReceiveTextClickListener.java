package attachment;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.attachment.AddressAttachmentReceiveView;

/**
 * Receive-side twin of app.attachment5.AddressSendClickListener: logs the tap on the received
 * address text and forwards it to the view's image click handler (as the image itself does).
 */
public final class AddressReceiveTextClickListener implements View.OnClickListener {

    public final AddressAttachmentReceiveView view;

    public AddressReceiveTextClickListener(AddressAttachmentReceiveView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        STWLoggerHelper.LOGGER.d(Pair.create("AddressAttachmentReceiveView", "initEvent"), "ATTACHMENT", "Address Receive Text is pressed");
        view.onImageClick();
    }

}
