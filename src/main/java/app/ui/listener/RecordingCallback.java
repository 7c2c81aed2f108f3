/*
 * Drives the composer through a voice recording. Start hides the text field, shows the slide
 * layout as the delivery settings allow and begins capturing audio; cancel drops the recording;
 * finish stops it and hands the result to an AudioStopListener. Start registers the parent's
 * session events listener for PTT floor events, and both cancel and finish unregister it, with
 * parent.isSessionRegistered tracking that state. Cancel and finish both recheck whether sending
 * is enabled and give focus back to the text field.
 */
package app.ui.listener;

import logging.LogHelper;
import android.util.Pair;
import android.view.View;

import app.messaging2.RecordingAudioListener;
import app.util.ListUtils;
import app.attachment6.AttachmentAudioPlayer;
import app.config7.AppConfig;

import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.ui.view.message.MessageContentEditView;

import text.StringFormatter;
import record.RecordStartListener;
import preferences.PreferenceHelper;

/**
 * This listener is called on Recording stopped, cancelled or started.
 */
public final class RecordingCallback implements RecordStartListener {

    private static final String TAG = "MessageContentEditView";

    public final MessageContentEditView parent;

    public RecordingCallback(MessageContentEditView parent) {
        this.parent = parent;
    }

    @Override
    public final void onCancel() {
        parent.unregisterSessionEvents();
        STWLoggerHelper.LOGGER.i(Pair.create(TAG, "initEvent"), "CUSTOM_VIEW", "onCancel");
        STWAttachmentManager.getInstance().cancelRecordingAudio();
        // Only an attachment of type 15 is cleared, and any other attachment in the composer is
        // kept.
        if (parent.getAttachment() != null && parent.getAttachment().getAttachmentType() == 15) {
            parent.setLocalAttachment(null);
        }
        parent.getVoiceMessageVoipButtonCallback();
        parent.getEditTextContainer().setVisibility(View.VISIBLE);
        parent.getTopSliderLayout().setVisibility(View.INVISIBLE);
        parent.checkSendEnable();

        parent.requestEditTextFocus();
    }

    @Override
    public final void onFinish(long recordTime, boolean isLessThanSecond, boolean sendOption) {
        boolean short_recording = false;
        // Counts whole seconds by integer division. For example, 850 ms gives 0 and counts as
        // short, while 1500 ms gives 1 and does not.
        if (((int) recordTime / 1000) < 1) {
            short_recording = true;
        }
        parent.unregisterSessionEvents();
        LogHelper.logValue("onFinish isLessThanSecond = ", short_recording, STWLoggerHelper.LOGGER,
                Pair.create(TAG, "initEvent"), "CUSTOM_VIEW");
        // True when either the recipients list or the contact groups list is non-null, non-empty
        // and has a non-null first entry.
        boolean hasRecipients = (parent.getRecipients() != null && ListUtils.isNotEmpty(parent.getRecipients())
                && parent.getRecipients().get(0) != null)
                || (parent.getRecipientsListContactGroups() != null && ListUtils.isNotEmpty(parent.getRecipientsListContactGroups())
                && parent.getRecipientsListContactGroups().get(0) != null);
        // The layout restore and any send happen in the AudioStopListener callbacks, not in this
        // method.
        STWAttachmentManager.getInstance().stopRecordingAudio(new AudioStopListener(this, sendOption, hasRecipients, short_recording, isLessThanSecond));
        parent.getVoiceMessageVoipButtonCallback();
        parent.checkSendEnable();

        parent.requestEditTextFocus();
    }

    @Override
    public final void onStart() {

        parent.setContentEditViewEnabled(true);

        AttachmentAudioPlayer.getInstance().pauseOthersForInstantReplay();
        STWLoggerHelper.LOGGER.i(Pair.create(TAG, "initEvent"), "CUSTOM_VIEW", "onStart");
        STWAttachmentManager.getInstance().startRecordingAudio(new RecordingAudioListener(this));
        parent.getVoiceMessageVoipButtonCallback();
        boolean requireAck = STWMessagingManager.getInstance().isMessageRequireAckAllowed(parent.getContext());
        int deliveryMode = PreferenceHelper.getPreferences(parent.getContext()).getInt("setting_message_send_options", AppConfig.batchSize);
        // For example, ack allowed with mode 0 gives true, so the top slider is hidden. Mode 1, or
        // no ack allowed, gives false and the slider shows.
        boolean okSendOptionEnabled = requireAck && deliveryMode == 0;

        parent.getEditTextContainer().setVisibility(View.GONE);
        parent.getTopSliderLayout().setVisibility(okSendOptionEnabled ? View.GONE : View.VISIBLE);
        parent.getRecordView().setTopSlideLayout(parent.getTopSliderLayout());
        parent.getRecordView().setTopSliderOkView(parent.getTopSliderOkTextView());
        parent.getRecordView().setAckEnabled(requireAck);
        parent.getRecordView().setOkSendOptionEnabled(okSendOptionEnabled);
        parent.getViewTreeObserver().addOnGlobalLayoutListener(parent.getKeyboardViewTreeObserver());
        // In toggle mode, finishing the recording sends it without acknowledgement (mode 0).
        parent.getRecordButton().setToggleModeCallback(() -> parent.handleSendClick(0));
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "registerSessionEvents"), "VOIP", "register for PocFloor events:");

        // Unregistering first keeps the same listener from being registered twice when a new
        // recording starts before the previous session was released.
        if (parent.isSessionRegistered) {
            STWCallManager.getInstance().unregisterForSessionEvents(null, null, null, parent.sessionEventsListener);
        }

        STWCallManager.getInstance().registerForSessionEvents(null, null, null, parent.sessionEventsListener, null);
        parent.isSessionRegistered = true;
    }
}
