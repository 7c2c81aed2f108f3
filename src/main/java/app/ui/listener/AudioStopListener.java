/*
 * Receives the result of stopping an audio recording and puts the parent composer back into text
 * mode, then keeps or sends the clip according to flags captured when recording finished. The
 * flags are fixed at construction, so each stop request needs its own instance. All work goes
 * through the parent view, which is reached through the owning RecordingCallback.
 */
package app.ui.listener;

import android.view.View;

import com.dormeren.smartms.lib.core.api.messaging.MessagingError;
import com.dormeren.smartms.lib.core.api.messaging.STWAudioAttachmentListener;
import com.dormeren.smartms.lib.core.data.item.AudioClipAttachment;

/**
 * This listener is called on audio file creation.
 */
public final class AudioStopListener implements STWAudioAttachmentListener {

    public final boolean sendAfterStop;

    public final boolean sendOption;

    public final boolean short_recording;

    public final boolean hasRecipients;

    public final RecordingCallback owner;

    public AudioStopListener(RecordingCallback owner, boolean sendAfterStop, boolean hasRecipients, boolean is_short_recording, boolean sendOption) {
        this.owner = owner;
        this.sendAfterStop = sendAfterStop;
        this.hasRecipients = hasRecipients;
        this.short_recording = is_short_recording;
        this.sendOption = sendOption;
    }

    @Override
    public final void onComplete(AudioClipAttachment audioAttachment) {
        // Both branches restore the text field and hide the slider. Only the else branch stores
        // the clip as the attachment, and only when the clip is non-null and not short.
        if (sendAfterStop && hasRecipients) {
            owner.parent.getEditTextContainer().setVisibility(View.VISIBLE);
            owner.parent.getTopSliderLayout().setVisibility(View.INVISIBLE);
            owner.parent.checkSendEnable();

        } else {
            owner.parent.getEditTextContainer().setVisibility(View.VISIBLE);
            owner.parent.getTopSliderLayout().setVisibility(View.INVISIBLE);
            if (audioAttachment != null) {
                if (!short_recording) {
                    owner.parent.setAttachment(audioAttachment);
                }
            }
        }

        // For example, with sendAfterStop true and sendOption false, the clip is set locally, sent
        // with mode 0, and the send button state is checked again.
        if (audioAttachment != null) {
            owner.parent.setLocalAttachment(audioAttachment);
            if (sendAfterStop) {
                if (sendOption) {
                    owner.parent.handleSendClick(1);
                } else {
                    owner.parent.handleSendClick(0);
                }
                owner.parent.checkSendEnable();
            }
        }

    }

    @Override
    public final void onError(com.dormeren.smartms.lib.core.api.Error error) {
        MessagingError errorStm = (MessagingError) error;
        // A failed stop only restores the layout, and no attachment is set or sent.
        owner.parent.getEditTextContainer().setVisibility(View.VISIBLE);
        owner.parent.getTopSliderLayout().setVisibility(View.INVISIBLE);
    }
}
