package voip.tasks

import app.util.VideoConfEventListener
import kotlinx.coroutines.channels.ProducerScope

/**
 * Sends true into the channel when a video conference starts and false when it ends.
 */
class RecordingStatusListener(private val channel: ProducerScope<Boolean?>) : VideoConfEventListener {
    override fun onVideoConfStarted() {
        channel.trySend(true)
    }

    override fun onVideoConEnded() {
        channel.trySend(false)
    }
}
