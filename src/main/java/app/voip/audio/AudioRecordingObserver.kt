/*
 * Wraps the VoIP service's audio recording config callback in a cold Flow. Each collector
 * registers its own callback and gets the boolean that the callback reports, and the callback is
 * unregistered when collection ends.
 */
package app.voip.audio

import com.dormeren.smartms.voip.service.VoipMainManager
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class AudioRecordingObserver {

    // Emits the audio recording config changes reported by the VoIP service
    fun observe(): Flow<Boolean> = callbackFlow {
        val callback = object : VoipMainManager.IAudioRecordingConfigChangeCallback {
            override fun onAudioRecordingConfigChanged(exitOtherVoipApplicationRecording: Boolean) {
                // trySend does not suspend, so a value is dropped if the channel is full or
                // already closed.
                trySend(exitOtherVoipApplicationRecording)
            }

            override fun onOtherApplicationsAudioRecordingConfigSizeChanged(configSize: Int) {}
        }
        VoipMainManager.registerForAudioRecordingConfigChange(callback)
        // Suspends until the collector cancels, which keeps the callback registered for exactly as
        // long as collection runs.
        awaitClose {
            VoipMainManager.unregisterForAudioRecordingConfigChange(callback)
        }
    }
}
