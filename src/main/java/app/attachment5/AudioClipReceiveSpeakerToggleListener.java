/*
 * Click handler that flips the stored voice message audio setting between 0 and 1 for the held
 * receive view's context. It then has the view refresh its loudspeaker icon and calls
 * notifyOutputChanged on AttachmentAudioPlayer.
 */
package app.attachment5;

import android.view.View;

import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.ui.view.attachment.AudioClipAttachmentReceiveView;

import app.attachment6.AttachmentAudioPlayer;

public final class AudioClipReceiveSpeakerToggleListener implements View.OnClickListener
{
    public final AudioClipAttachmentReceiveView audioClipReceiveView;

    public AudioClipReceiveSpeakerToggleListener(AudioClipAttachmentReceiveView view) {
        this.audioClipReceiveView = view;
    }

    @Override
    public final void onClick(View view) {
        int voiceMessageAudioSettings = STWMessagingManager.getInstance().getVoiceMessageAudioSettings(this.audioClipReceiveView.getContext());
        // Only 0 and 1 are flipped. Any other stored value is left as it is, but the icon refresh
        // and the player notification below still run.
        if (voiceMessageAudioSettings == 0) {
            STWMessagingManager.getInstance().setVoiceMessageAudioSetting(this.audioClipReceiveView.getContext(), 1);
        }
        else if (voiceMessageAudioSettings == 1) {
            STWMessagingManager.getInstance().setVoiceMessageAudioSetting(this.audioClipReceiveView.getContext(), 0);
        }
        this.audioClipReceiveView.updateLoudSpeakerIcon();
        AttachmentAudioPlayer.getInstance().notifyOutputChanged();
    }
}
