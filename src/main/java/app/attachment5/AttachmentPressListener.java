package app.attachment5;

import android.util.Pair;
import android.view.View;

import app.callbacks.AttachmentClickHandler;
import app.callbacks.AttachmentListener;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

/**
 * Tap on an attachment shown in the message popup's pager: kind 0 the image of a received
 * transaction attachment (BaseAttachmentTransactionReceiveView.setOnClickListenerImageView), kind 1
 * the attachment's click container (BaseAttachmentView.setOnAttachmentClickListener). Both hand the
 * press to the listener the pager keeps (MessagePagerFragment.helper, an AttachmentClickHandler:
 * onAttachmentPressed opens the conversation), as the page's text tap does (app.ui.click.ClickListener
 * kind 2); with no listener the press is only logged.
 */
public final class AttachmentPressListener implements View.OnClickListener {
    public final AttachmentListener listener;
    public final int kind;

    public AttachmentPressListener(AttachmentListener listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        STWLoggerHelper.LOGGER.d(Pair.create("MessagePagerFragment", "initEvent"), "MESSAGE",
                kind == 0 ? "on attachment image pressed" : "on attachment pressed");
        if (listener != null) {
            ((AttachmentClickHandler) listener).onAttachmentPressed();
        }
    }
}
