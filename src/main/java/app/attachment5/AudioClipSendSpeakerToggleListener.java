/*
 * Click handler that flips the stored voice message audio setting between 0 and 1 for the held
 * send view's context. It then refreshes that view's loudspeaker icon and calls
 * notifyOutputChanged on AttachmentAudioPlayer.
 */
package app.attachment5;

import android.view.View;

import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.ui.view.attachment.AudioClipAttachmentSendView;

import app.attachment6.AttachmentAudioPlayer;

public final class AudioClipSendSpeakerToggleListener implements View.OnClickListener
{
    public final AudioClipAttachmentSendView audioClipSendView;

    public AudioClipSendSpeakerToggleListener(AudioClipAttachmentSendView view) {
        this.audioClipSendView = view;
    }

    @Override
    public final void onClick(View view) {
        int voiceMessageAudioSettings = STWMessagingManager.getInstance().getVoiceMessageAudioSettings(this.audioClipSendView.getContext());
        // Any stored value other than 0 or 1 is left unchanged, yet the icon refresh and the
        // notification still run.
        if (voiceMessageAudioSettings == 0) {
            STWMessagingManager.getInstance().setVoiceMessageAudioSetting(this.audioClipSendView.getContext(), 1);
        }
        else if (voiceMessageAudioSettings == 1) {
            STWMessagingManager.getInstance().setVoiceMessageAudioSetting(this.audioClipSendView.getContext(), 0);
        }
        this.audioClipSendView.updateLoudSpeakerIcon();
        AttachmentAudioPlayer.getInstance().notifyOutputChanged();
    }
}
