/*
 * Handles taps on the selector popup's image button: it logs the press, then calls
 * onClickAttachmentImage on the popup's listener.
 */
package app.attachment5;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class ImageButtonClickListener implements View.OnClickListener {

    public final AttachmentSelectorPopupWindow selector;

    public ImageButtonClickListener(AttachmentSelectorPopupWindow selector) {
        this.selector = selector;
    }

    @Override
    public void onClick(View v) {
        // The info log is written on every press, even when no listener is assigned.
        STWLoggerHelper.LOGGER.i(Pair.create("AttachmentSelectorPopupWindow", "initEvent"), "ATTACHMENT", "Image Button attachment is pressed");
        // The listener is read at click time; when it is null the press does nothing more.
        if (selector.listener != null) {
            selector.listener.onClickAttachmentImage();
        }
    }

}
