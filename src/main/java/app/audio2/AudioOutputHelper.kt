package app.audio2

import com.dormeren.smartms.lib.core.api_ktx.call.audio.AudioOutputOption
import kotlinx.coroutines.flow.StateFlow

/**
 * Audio output routing of a call: NewApiAudioHelper (communication-device API) and
 * OldApiAudioHelper (speakerphone/SCO API) implement it; AudioOutputManager holds the one in use.
 * Output types: 0 speaker, 1 earpiece, 2 wired headset, 3 bluetooth, -1 none.
 */
interface AudioOutputHelper {
    /** Each redirect callback gets the result of a redirect request (true when the route was taken). */
    fun setSpeakerRedirectFailedCallback(callback: ((Boolean) -> Unit)?)
    fun setEarpieceRedirectFailedCallback(callback: ((Boolean) -> Unit)?)
    fun setHeadsetRedirectFailedCallback(callback: ((Boolean) -> Unit)?)
    fun setBluetoothRedirectFailedCallback(callback: ((Boolean) -> Unit)?)

    fun setBluetoothConnectedCallback(callback: (() -> Unit)?)
    fun setBluetoothDisconnectedCallback(callback: (() -> Unit)?)
    fun setHeadsetPluggedCallback(callback: (() -> Unit)?)
    fun setHeadsetUnpluggedCallback(callback: (() -> Unit)?)

    fun getCurrentOutput(): Int
    fun isWiredHeadsetActive(): Boolean
    fun isSpeakerActive(): Boolean
    fun isBluetoothScoActive(): Boolean
    fun getOutputOptionsFlow(): StateFlow<List<AudioOutputOption>>

    suspend fun redirectToEarpiece()
    suspend fun redirectToSpeaker()
    suspend fun redirectToBluetooth()
    suspend fun redirectToHeadset()

    /** Gives the route back to the system when the last call session stops. */
    fun clearCommunicationDevice()
}
