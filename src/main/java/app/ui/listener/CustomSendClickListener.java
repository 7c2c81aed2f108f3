/*
 * Handles the custom send button. It closes the custom button popup, shows the text field again
 * and sends with a mode read from the stored send option preference.
 */
package app.ui.listener;

import android.util.Pair;
import android.view.View;

import app.config7.AppConfig;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.message.MessageContentEditView;

import preferences.PreferenceHelper;

/**
 * Listener on custom send message button click.
 */
public final class CustomSendClickListener implements View.OnClickListener {

    private static final String TAG = "MessageContentEditView";

    public final MessageContentEditView parent;

    public CustomSendClickListener(MessageContentEditView parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        STWLoggerHelper.LOGGER.i(Pair.create(TAG, "onAttachmentClick"), "MESSAGE", "Custom send message button is pressed");
        parent.hideCustomButtonPopup();
        parent.getEditTextContainer().setVisibility(View.VISIBLE);
        // Falls back to AppConfig.batchSize when the preference is unset. Any non-zero mode sends
        // with 1, and zero sends with 0.
        int deliveryMode = PreferenceHelper.getPreferences(parent.getContext()).getInt("setting_message_send_options", AppConfig.batchSize);
        boolean okSendOptionEnabled = deliveryMode != 0;
        // When the attachment has type 15, the record button is released and the record view is
        // hidden and reset before sending.
        if (parent.getAttachment() != null && parent.getAttachment().getAttachmentType() == 15) {
            parent.getRecordButton().release();
            parent.getRecordView().setVisibility(View.GONE);
            parent.getRecordView().resetRecording();
        }
        parent.handleSendClick(okSendOptionEnabled ? 1 : 0);
    }
}
