/*
 * Playback listener for a sent audio attachment. Its start and stop callbacks each write one info
 * log under the ATTACHMENT tag, and neither the boolean argument nor the held view changes what
 * happens.
 */
package app.attachment5;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.attachment.AudioAttachmentSendView;

public final class AudioSendPlaybackListener implements PlaybackStateListener
{
    public final AudioAttachmentSendView audioSendView;

    public AudioSendPlaybackListener(AudioAttachmentSendView audioAttachmentSendView) {
        this.audioSendView = audioAttachmentSendView;
    }

    @Override
    public final void onStart(boolean b) {
        final Pair<String, String> value = Pair.create("AudioAttachmentSendView", "onStart");
        STWLoggerHelper.LOGGER.i(value, "ATTACHMENT", "Start playing Audio Clip"); 
    }

    @Override
    public final void onStop(boolean b) {
        final Pair<String, String> value = Pair.create("AudioAttachmentSendView", "onStart");
        STWLoggerHelper.LOGGER.i(value, "ATTACHMENT", "Stop playing Audio Clip");
    }
}
