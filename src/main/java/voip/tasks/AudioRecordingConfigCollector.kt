/*
 * Feeds a channel with whether other call apps are recording audio. It sends the current state
 * first, then stores the listener on the shared repository and registers it for change callbacks.
 */
package voip.tasks

import com.dormeren.smartms.voip.service.VoipMainManager
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

class AudioRecordingConfigCollector(
    private val holder: WaitingVoipRepositoryImpl
) {

    suspend fun ProducerScope<Boolean?>.collect() {
        trySend(VoipMainManager.existOtherVoipCallApplicationsRecording())
        AudioRecordingConfigListener(this).apply {
            holder.audioRecordingCallback = this
            VoipMainManager.registerForAudioRecordingConfigChange(this)
        }
        // Suspends until the producer closes, so later listener updates can still reach the
        // channel.
        awaitClose()
    }
}
