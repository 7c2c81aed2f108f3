package app.media

import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.util.Pair
import com.dormeren.smartms.lib.logger.Logger

/**
 * Utility class for handling audio focus management and detection of audio devices
 * such as headsets and Bluetooth devices.
 */
internal object AudioHelper2 {


    /* ------------  Audio Focus  ------------ */

    /**
     * Variable to hold the AudioFocusRequest instance (API 26+).
     * Null if not initialized or on API < 26.
     */
    @JvmField
    var focusRequest: AudioFocusRequest? = null

    /**
     * Requests audio focus for the given audio stream type.
     *
     * Uses [AudioFocusRequest] on API 26+ and falls back to deprecated
     * [AudioManager.requestAudioFocus] on older versions.
     *
     * @param audioManager System audio manager.
     * @param audioStreamType Stream type (e.g., [AudioManager.STREAM_VOICE_CALL], [AudioManager.STREAM_MUSIC]).
     * @param listener Focus listener callback.
     * @return Focus request result code, or null if the audio manager is null.
     */
    @JvmStatic
    fun requestAudioFocus(
        audioManager: AudioManager?,
        audioStreamType: Int,
        listener: AudioManager.OnAudioFocusChangeListener?,
    ): Int? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Handle audio focus for API 26 and higher
            val playbackAttributes = if (audioStreamType == AudioManager.STREAM_MUSIC) {
                // For STREAM_MUSIC the request still uses speech and voice-communication
                // attributes, so music requests get the same focus behaviour as calls.
                @Suppress("SpellCheckingInspection")
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .build()
            } else {
                // Every other stream type is mapped to the legacy voice-call stream, whatever
                // value was passed in.
                AudioAttributes.Builder()
                    .setLegacyStreamType(AudioManager.STREAM_VOICE_CALL)
                    .build()
            }
            // Focus is always transient, and the request is kept in this object, so each call
            // replaces the previously stored request.
            focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT).run {
                setAudioAttributes(playbackAttributes)
                listener?.let { setOnAudioFocusChangeListener(it) }
                build()
            }
            // A null audio manager makes the result null, but the request is still built and
            // stored.
            focusRequest?.let { audioManager?.requestAudioFocus(it) }
        } else {
            // Handle for SDK_INT < O
            @Suppress("DEPRECATION")
            audioManager?.requestAudioFocus(
                listener,
                AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
            )
        }


    /* ------------  Audio Device Checking  ------------ */

    /**
     * Checks if a given [AudioDeviceInfo] corresponds to a Bluetooth device.
     *
     * Supports both legacy Bluetooth and Bluetooth LE devices.
     *
     * @return true if device is a Bluetooth audio output/input.
     */
    internal fun AudioDeviceInfo.isBluetoothDevice(): Boolean =
        // BLE device type check
        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && type == AudioDeviceInfo.TYPE_BLE_HEADSET) ||
                // Legacy Bluetooth device type check
                type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP

    /**
     * Checks whether any Bluetooth output device is currently connected.
     *
     * Uses outputs only ([AudioManager.GET_DEVICES_OUTPUTS]). Every matching device is logged.
     *
     * @return true if at least one Bluetooth audio output device is found.
     */
    @JvmStatic
    fun hasBluetoothOutput(audioManager: AudioManager): Boolean {
        // Unlike isBluetoothDevice, TYPE_BLE_HEADSET is checked here without an SDK guard; count
        // also goes through every device so that each Bluetooth output is logged.
        return audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
            .count {
                (it.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || it.type == AudioDeviceInfo.TYPE_BLE_HEADSET)
                    .also { bleDeviceExist ->
                        if (bleDeviceExist) Logger.d(
                            Pair.create("AudioHelperImpl", "existBluetoothWithAudioOutputConnected"),
                            "VOIP_AUDIO",
                            String.format(
                                "bluetooth device type = %s",
                                it.type
                            )
                        )
                    }
            } > 0
    }

    /**
     * Checks if a given [AudioDeviceInfo] corresponds to a wired device (USB or traditional wired headset).
     *
     * @return true if device is a wired audio output/input.
     */
    internal fun AudioDeviceInfo.isWiredHeadset(): Boolean =
        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && type == AudioDeviceInfo.TYPE_USB_HEADSET) ||
                type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES

    /** The two device checks above, for callers outside this object (AudioHelper2.isWiredHeadset(device)). */
    @JvmStatic
    @JvmName("isWiredHeadsetDevice")
    fun isWiredHeadset(device: AudioDeviceInfo): Boolean = device.isWiredHeadset()

    @JvmStatic
    @JvmName("isBluetoothAudioDevice")
    fun isBluetoothDevice(device: AudioDeviceInfo): Boolean = device.isBluetoothDevice()


    /**
     * Detects whether a wired headset is currently connected.
     *
     * Uses output devices ([AudioManager.GET_DEVICES_OUTPUTS]).
     */
    @JvmStatic
    fun isHeadsetPlugged(audioManager: AudioManager): Boolean {
        // any stops at the first wired match, so at most one device is logged, unlike
        // hasBluetoothOutput. The USB type is checked without an SDK guard.
        return audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
            .any {
                (it.type == AudioDeviceInfo.TYPE_WIRED_HEADSET || it.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || it.type == AudioDeviceInfo.TYPE_USB_HEADSET)
                    .also { wiredDeviceExist ->
                        if (wiredDeviceExist) Logger.d(
                            Pair.create("AudioHelperImpl", "isHeadsetReallyPlugged"),
                            "VOIP_AUDIO",
                            String.format(
                                "wired headset/headphone type = %s",
                                it.type
                            )
                        )
                    }
            }
    }


}

/** Whether the device is a Bluetooth audio device (AudioHelper2's check). */
val AudioDeviceInfo.isBluetoothDevice: Boolean
    get() = with(AudioHelper2) { isBluetoothDevice() }

/** Whether the device is a wired headset (AudioHelper2's check). */
val AudioDeviceInfo.isWiredHeadset: Boolean
    get() = with(AudioHelper2) { isWiredHeadset() }
