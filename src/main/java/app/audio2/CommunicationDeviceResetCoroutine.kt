package app.audio2

import android.media.AudioDeviceInfo
import android.os.Build
import androidx.annotation.RequiresApi
import kotlinx.coroutines.delay

/**
 * Runs only on Android S and later because communicationDevice is read here.
 */
@RequiresApi(Build.VERSION_CODES.S)
suspend fun CommunicationDeviceResetCoroutine(helper: NewApiAudioHelper, androidCommunicationDevice: AudioDeviceInfo, callback: () -> Unit)
{
    // Wait 30 seconds before checking the current communication device
    delay(30000)
    // The expected device did not become the communication device: reset the pending redirections
    val currentTelephonyDevice = helper.audioManager.communicationDevice
    // A null device also counts as a mismatch. Only the device type is compared, so a different
    // device of the same type is accepted.
    if (currentTelephonyDevice == null || currentTelephonyDevice.type != androidCommunicationDevice.type) {
        helper.headsetRedirection    = null
        helper.speakerRedirection    = null
        helper.bluetoothRedirection  = null
        helper.earpieceRedirection   = null
        callback()
    }
}
