/*
 * Passes each tap on a received address attachment to the view: it writes a debug log entry, then
 * calls the view's onImageClick.
 */
package app.attachment5;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.attachment.AddressAttachmentReceiveView;

public final class AddressReceiveClickListener implements View.OnClickListener {

    public final AddressAttachmentReceiveView view;

    public AddressReceiveClickListener(AddressAttachmentReceiveView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        STWLoggerHelper.LOGGER.d(Pair.create("AddressAttachmentReceiveView", "initEvent"), "ATTACHMENT", "Adress Image is pressed");
        // The log entry is written first, so it is recorded even if onImageClick throws.
        view.onImageClick();
    }

}
