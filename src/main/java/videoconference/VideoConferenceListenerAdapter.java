/*
 * Feeds video-conference start and end events into a coroutine producer as true or false, logging
 * each event first. A collector of the producer's channel therefore sees true when a conference
 * starts and false when it ends.
 */
package videoconference;

import app.util.VideoConfEventListener;

import kotlinx.coroutines.channels.ProducerScope;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class VideoConferenceListenerAdapter implements VideoConfEventListener {

    public final ProducerScope listener;

    public VideoConferenceListenerAdapter(ProducerScope listener) {
        this.listener = listener;
    }

    @Override
    public final void onVideoConEnded() {
        STWLoggerHelper.LOGGER.d(Pair.create("OngoingVideoConferenceObserver", "videoConferenceListener"),
                "VOIP_VIDEO_CONFERENCE", "onVideoConEnded");
        // offer sends without suspending, which lets these plain callbacks push into the channel
        // from outside a coroutine.
        this.listener.offer(Boolean.FALSE);
    }

    @Override
    public final void onVideoConfStarted() {
        STWLoggerHelper.LOGGER.d(Pair.create("OngoingVideoConferenceObserver", "videoConferenceListener"),
                "VOIP_VIDEO_CONFERENCE", "onVideoConfStarted");
        this.listener.offer(Boolean.TRUE);
    }
}
