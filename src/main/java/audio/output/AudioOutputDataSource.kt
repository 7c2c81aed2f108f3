package audio.output

import app.call.audio.AudioOutputNotifier
import audio.AudioRoute
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The call's current audio route as the audio stack reports it ("call.audio.output.changed",
 * posted by AudioHelper): each event goes to AudioOutputNotifier, which maps its output code onto
 * [audioOutput]. The subscription is handed to [onDisposable], whose owner releases it.
 */
class AudioOutputDataSource(onDisposable: (Disposable?) -> Unit) {

    val audioOutput = MutableStateFlow(AudioRoute.UNKNOWN)

    init {
        onDisposable(
            STWCallApi.subscribeFor(arrayOf("call.audio.output.changed")) { event ->
                AudioOutputNotifier(event, this).notifyAudioOutputChanged()
            }
        )
    }
}
