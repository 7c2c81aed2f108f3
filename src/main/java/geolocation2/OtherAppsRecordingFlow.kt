package geolocation2

import com.dormeren.smartms.voip.service.VoipMainManager
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * The number of other applications' active audio recordings, each time VoipMainManager reports a
 * change, while the flow is collected (the recording repository role of the R8-merged
 * GeolocationPinManager(0) in the VoIP view model).
 */
fun otherAppsRecordingConfigFlow(): Flow<Int> = callbackFlow {
    val callback = object : VoipMainManager.IAudioRecordingConfigChangeCallback {
        override fun onAudioRecordingConfigChanged(exitOtherVoipApplicationRecording: Boolean) {}

        override fun onOtherApplicationsAudioRecordingConfigSizeChanged(configSize: Int) {
            trySend(configSize)
        }
    }
    VoipMainManager.registerForAudioRecordingConfigChange(callback)
    awaitClose { VoipMainManager.unregisterForAudioRecordingConfigChange(callback) }
}
