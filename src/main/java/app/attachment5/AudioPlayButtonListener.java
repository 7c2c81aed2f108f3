/*
 * Click handler for an audio player view's play button. It logs the press and passes the view's
 * duration and attachment id to AttachmentAudioPlayer through setAudioDuration.
 */
package app.attachment5;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.attachment.AudioPlayerView;

import app.attachment6.AttachmentAudioPlayer;

public final class AudioPlayButtonListener implements View.OnClickListener
{
    public final AudioPlayerView audioPlayerView;

    public AudioPlayButtonListener(AudioPlayerView audioPlayerView) {
        this.audioPlayerView = audioPlayerView;
    }

    @Override
    public final void onClick(View view) {
        STWLoggerHelper.LOGGER.i(Pair.create("AudioPlayerView", "initEvent"), "ATTACHMENT", "Audio Play Button is pressed");
        // The player is fetched through getInstance at click time, so this listener keeps no
        // player reference of its own.
        AttachmentAudioPlayer audioPlayer = AttachmentAudioPlayer.getInstance();
        String attachmentId = this.audioPlayerView.getAttachmentId();
        audioPlayer.setAudioDuration(this.audioPlayerView.getDuration(), attachmentId);
    }
}
