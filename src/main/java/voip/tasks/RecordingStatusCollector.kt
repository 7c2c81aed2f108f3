/*
 * Feeds a channel with whether a Jitsi conference is ongoing. It sends the current state first,
 * then stores the listener as the holder's waitingCallback and registers it for updates.
 */
package voip.tasks

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import app.util.JitsiConferenceUtil

class RecordingStatusCollector(
    private val holder: WaitingVoipRepositoryImpl
) {

    suspend fun ProducerScope<Boolean?>.collect() {
        trySend(JitsiConferenceUtil.isConferenceOngoing())
        RecordingStatusListener(this).apply {
            holder.waitingCallback = this
            JitsiConferenceUtil.registerConferenceListener(this)
        }
        // Keeps the producer alive so the listener can keep sending until the channel closes.
        awaitClose()
    }
}
