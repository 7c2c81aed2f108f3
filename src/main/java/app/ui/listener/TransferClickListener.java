/*
 * Handles a press on the transfer button. The only action here is a log entry, followed by a
 * warning when the parent view has no send listener set.
 */
package app.ui.listener;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.message.MessageContentEditView;

/**
 * Listener on message transfer button click.
 */
public final class TransferClickListener implements View.OnClickListener {

    private static final String TAG = "MessageContentEditView";

    public final MessageContentEditView parent;

    public TransferClickListener(MessageContentEditView parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        STWLoggerHelper.LOGGER.i(Pair.create(TAG, "onClick"), "CUSTOM_VIEW", "TransferMessage button pressed");
        // Only the presence of the listener is checked, and this method never calls it.
        if (parent.onSendListener == null) {
            STWLoggerHelper.LOGGER.w(Pair.create(TAG, "sendListenerOnTransferMessage"), "CUSTOM_VIEW", "TransferMessage listener is null");
        }
    }
}
