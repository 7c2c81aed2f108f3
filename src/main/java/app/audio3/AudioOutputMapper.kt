/*
 * Converts a call API AudioOutputOption into the matching AudioOption route type, keeping its
 * active flag and, for Bluetooth, the device name.
 */
package app.audio3

import audio.route.AudioOption
import audio.route.EarpieceAudioOption
import audio.route.HeadsetAudioOption
import audio.route.SpeakerAudioOption
import audio.route.UiBluetoothAudioOutput
import com.dormeren.smartms.lib.core.api_ktx.call.audio.AudioOutputOption

fun AudioOutputOption.toAudioOutputState(): AudioOption {
    // This when has no else branch, so adding an AudioOutputOption subtype stops compilation until
    // a branch is added.
    return when (this) {
    is AudioOutputOption.SpeakerAudioOutput -> SpeakerAudioOption(isSpeakerActive)
    is AudioOutputOption.BluetoothAudioOutput -> UiBluetoothAudioOutput(deviceName, isBluetoothActive)
    is AudioOutputOption.EarpieceAudioOption -> EarpieceAudioOption(isEarpieceActive)
    is AudioOutputOption.HeadsetAudioOption -> HeadsetAudioOption(isHeadsetActive)
    }
}
