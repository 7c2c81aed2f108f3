/*
 * Handles the regular send button. It picks a send mode from the admin ack setting and the stored
 * delivery preference, then passes that mode to the parent's handleSendClick.
 */
package app.ui.listener;

import android.util.Pair;
import android.view.View;

import app.config7.AppConfig;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.ui.view.message.MessageContentEditView;

import preferences.PreferenceHelper;

/**
 * Listener on message send button click.
 */
public final class SendClickListener implements View.OnClickListener {

    private static final String TAG = "MessageContentEditView";

    public final MessageContentEditView parent;

    public SendClickListener(MessageContentEditView parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        STWLoggerHelper.LOGGER.i(Pair.create(TAG, "onAttachmentClick"), "CUSTOM_VIEW", "Send button is pressed");
        boolean sendOptionsEnabled = STWMessagingManager.getInstance().isMessageRequireAckAllowed(parent.getContext());
        int deliveryMode = PreferenceHelper.getPreferences(parent.getContext()).getInt("setting_message_send_options", AppConfig.batchSize);
        // Mode 1 is chosen only when ack is allowed and the preference is 0. Ack allowed with
        // preference 1 gives mode 0, which is the opposite of the custom send button's rule.
        boolean okSendOptionEnabled = sendOptionsEnabled && deliveryMode == 0;
        // A type 15 attachment makes the record view reset before sending.
        if (parent.getAttachment() != null && parent.getAttachment().getAttachmentType() == 15) {
            parent.getRecordView().resetRecording();
        }
        parent.handleSendClick(okSendOptionEnabled ? 1 : 0);
    }
}
