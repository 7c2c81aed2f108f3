/*
 * Shows the held send view's loudspeaker button when a clip starts and hides it with View.GONE
 * when it stops, logging each event under the ATTACHMENT tag. Unlike the receive-side listener, it
 * neither reports the message as played nor changes the player colour.
 */
package app.attachment5;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.ui.view.attachment.AudioClipAttachmentSendView;

public final class AudioClipSendPlaybackListener implements PlaybackStateListener
{
    public final AudioClipAttachmentSendView audioClipSendView;

    public AudioClipSendPlaybackListener(AudioClipAttachmentSendView audioClipAttachmentSendView) {
        this.audioClipSendView = audioClipAttachmentSendView;
    }

    @Override
    public final void onStart(boolean b) {
        // Both callbacks log under the same tag pair, so only the message text tells a start from
        // a stop.
        final Pair<String, String> value = Pair.create("AudioClipAttachmentSendView", "updateView");
        STWLoggerHelper.LOGGER.i(value, "ATTACHMENT", "Start playing Audio Clip");
        AudioClipAttachmentSendView audioImagePlayButtonListener = this.audioClipSendView;
        // 0 is View.VISIBLE, matching the View.GONE in onStop, so the button is shown between a
        // start and the next stop.
        audioImagePlayButtonListener.getLoudSpeakerPlayerButton().setVisibility(0);
        if (b) {
            STWMessagingManager.getInstance().getVoiceMessageAudioSettings(audioImagePlayButtonListener.getContext());
            audioImagePlayButtonListener.getAudioAttachmentListener();
        }
    }

    @Override
    public final void onStop(boolean b) {
        final Pair<String, String> value = Pair.create("AudioClipAttachmentSendView", "updateView");
        STWLoggerHelper.LOGGER.i(value, "ATTACHMENT", "Stop playing Audio Clip");
        AudioClipAttachmentSendView audioImagePlayButtonListener = this.audioClipSendView;
        audioImagePlayButtonListener.getLoudSpeakerPlayerButton().setVisibility(View.GONE);
        if (b) {
            audioImagePlayButtonListener.getAudioAttachmentListener();
        }
    }
}
