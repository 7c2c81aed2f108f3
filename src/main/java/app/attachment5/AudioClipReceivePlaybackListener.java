/*
 * Reacts to playback start and stop for a received audio clip by updating the receive view fixed
 * at construction. On start it reports the clip's message as played, recolours the player and
 * shows the loudspeaker button. On stop it hides that button.
 */
package app.attachment5;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.ui.view.attachment.AudioClipAttachmentReceiveView;

import app.process.util.ProcessQueryHelper;

public final class AudioClipReceivePlaybackListener implements PlaybackStateListener
{
    public final AudioClipAttachmentReceiveView audioClipReceiveView;

    public AudioClipReceivePlaybackListener(AudioClipAttachmentReceiveView audioClipAttachmentReceiveView) {
        this.audioClipReceiveView = audioClipAttachmentReceiveView;
    }

    @Override
    public final void onStart(boolean b) {
        final Pair<String, String> value = Pair.create("AudioClipAttachmentReceiveView", "onStart");
        STWLoggerHelper.LOGGER.i(value, "ATTACHMENT", "Start playing Audio Clip");
        AudioClipAttachmentReceiveView audioPlayButtonListener = this.audioClipReceiveView;
        // The message is found by the id of the view's current attachment. When no message
        // matches, the played report is skipped, but the colour and button updates below still
        // run.
        BaseMessage messageByAttachmentId = STWMessagingManager.getInstance()
                .getMessageByAttachmentId(audioPlayButtonListener.getContext(), audioPlayButtonListener.attachment.getAttachmentId());
        if (messageByAttachmentId != null) {
            STWMessagingManager.getInstance()
                    .sendVoiceMessagePlayed(audioPlayButtonListener.getContext(), messageByAttachmentId.getId(), new AudioClipPlayedCallback());
        }
        // The colour is resolved against the view's context by
        // ProcessQueryHelper.resolveThemeColor, using the two resource ids passed here.
        audioPlayButtonListener.getAudioPlayerView().setAudioPlayColor(ProcessQueryHelper.resolveThemeColor(audioPlayButtonListener.getContext(), 2130968895, 2131099977));
        // 0 is View.VISIBLE, the counterpart of the View.GONE set in onStop, so the button is
        // shown between a start and the next stop.
        audioPlayButtonListener.getLoudSpeakerPlayerButton().setVisibility(0);
        if (b) {
            STWMessagingManager.getInstance().getVoiceMessageAudioSettings(audioPlayButtonListener.getContext());
            audioPlayButtonListener.getAudioAttachmentListener();
        }
    }

    @Override
    public final void onStop(boolean b) {
        final Pair<String, String> value = Pair.create("AudioClipAttachmentReceiveView", "onStart");
        STWLoggerHelper.LOGGER.i(value, "ATTACHMENT", "Stop playing Audio Clip");
        AudioClipAttachmentReceiveView audioPlayButtonListener = this.audioClipReceiveView;
        audioPlayButtonListener.getLoudSpeakerPlayerButton().setVisibility(View.GONE);
        if (b) {
            audioPlayButtonListener.getAudioAttachmentListener();
        }
    }
}
