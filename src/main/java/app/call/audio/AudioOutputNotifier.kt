/*
 * Updates the shared audio output state from one event: when the event has the output-changed
 * type, its numeric code is mapped to a route and written into the data source's audioOutput, and
 * the stored value is then logged.
 */
package app.call.audio

import android.util.Pair
import audio.AudioRoute
import audio.output.AudioOutputDataSource
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.events.AudioOutPutChanged
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent

class AudioOutputNotifier(private val event: STWEvent, private val stateHolder: AudioOutputDataSource) {

    fun notifyAudioOutputChanged() {
        // Other event types leave the state unchanged, and an event of this type that is not an
        // AudioOutPutChanged makes the cast below throw; any code outside 0 to 3, for example 7,
        // gives UNKNOWN.
        if (event.type == "call.audio.output.changed") {
            // Maps the SDK's audio output code to the app's audio option
            when ((event as AudioOutPutChanged).newAudioOutput) {
                0 -> stateHolder.audioOutput.value = AudioRoute.SPEAKER
                1 -> stateHolder.audioOutput.value = AudioRoute.EARPIECE
                2 -> stateHolder.audioOutput.value = AudioRoute.HEADSET
                3 -> stateHolder.audioOutput.value = AudioRoute.BLUETOOTH
                else -> stateHolder.audioOutput.value = AudioRoute.UNKNOWN
            }
            STWLoggerHelper.LOGGER.d(
                Pair.create("AudioOutputObserver", "notifyAudioOutputChanged"),
                "APPLICATION",
                "audioOutputStateFlow: ${stateHolder.audioOutput.value}"
            )
        }
    }
}
