package app.call.audio

import android.util.Pair
import audio.route.AudioOption
import callstate.AudioRouteStateHolder
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.events.AudioOutPutChanged
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent

class AudioOutputNotifier(private val event: STWEvent, private val stateHolder: AudioRouteStateHolder) {

    fun notifyAudioOutputChanged() {
        // The cast below relies on this type check; any other event is ignored and leaves the
        // current audio option unchanged.
        if (event.type == "call.audio.output.changed") {
            // Maps the SDK's audio output code to the app's audio option
            when ((event as AudioOutPutChanged).newAudioOutput) {
                // Codes 0 to 3 map to fixed options; any other code becomes UNKNOWN rather than
                // keeping the previous value.
                0 -> stateHolder.audioOutputStateFlow.value = AudioOption.SPEAKER
                1 -> stateHolder.audioOutputStateFlow.value = AudioOption.EARPIECE
                2 -> stateHolder.audioOutputStateFlow.value = AudioOption.HEADSET
                3 -> stateHolder.audioOutputStateFlow.value = AudioOption.BLUETOOTH
                else -> stateHolder.audioOutputStateFlow.value = AudioOption.UNKNOWN
            }
            STWLoggerHelper.LOGGER.d(
                Pair.create("AudioOutputObserver", "notifyAudioOutputChanged"),
                "APPLICATION",
                "audioOutputStateFlow: ${stateHolder.audioOutputStateFlow.value}"
            )
        }
    }
}
