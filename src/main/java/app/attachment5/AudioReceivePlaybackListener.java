/*
 * Playback listener for a received audio attachment. Its start and stop callbacks each write one
 * info log under the ATTACHMENT tag, and neither the boolean argument nor the held view changes
 * what happens.
 */
package app.attachment5;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.attachment.AudioAttachmentReceiveView;

public final class AudioReceivePlaybackListener implements PlaybackStateListener
{
    public final AudioAttachmentReceiveView audioReceiveView;

    public AudioReceivePlaybackListener(AudioAttachmentReceiveView audioAttachmentReceiveView) {
        this.audioReceiveView = audioAttachmentReceiveView;
    }

    @Override
    public final void onStart(boolean b) {
        final Pair<String, String> value = Pair.create("AudioAttachmentReceiveView", "onStart");
        STWLoggerHelper.LOGGER.i(value, "ATTACHMENT", "Start playing Audio Clip"); 
    }

    @Override
    public final void onStop(boolean b) {
        final Pair<String, String> value = Pair.create("AudioAttachmentReceiveView", "onStart");
        STWLoggerHelper.LOGGER.i(value, "ATTACHMENT", "Stop playing Audio Clip");
    }
}
