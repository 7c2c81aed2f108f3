package voip.tasks

import com.dormeren.smartms.voip.service.VoipMainManager
import kotlinx.coroutines.channels.ProducerScope

/**
 * Sends into the channel whether another VoIP application records audio, each time
 * VoipMainManager reports a change.
 */
class AudioRecordingConfigListener(private val channel: ProducerScope<Boolean?>) :
    VoipMainManager.IAudioRecordingConfigChangeCallback {
    override fun onAudioRecordingConfigChanged(exitOtherVoipApplicationRecording: Boolean) {
        channel.trySend(exitOtherVoipApplicationRecording)
    }

    override fun onOtherApplicationsAudioRecordingConfigSizeChanged(configSize: Int) {
    }
}
