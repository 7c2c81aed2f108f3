/*
 * Models each audio route as a sealed subtype holding whether that route is active. Each subtype
 * maps itself to an STWAudioOutput constant through audioOutputType, so a when over the subtypes
 * covers every route.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.audio

/**
 * STW audio output option (bluetooth headset, headset, loudspeaker, earpiece)
 */
sealed class AudioOutputOption {
    /**
     * A getter in each subtype body, not a constructor field, so data-class equals and copy ignore
     * it.
     */
    abstract val audioOutputType: Int

    data class SpeakerAudioOutput(val isSpeakerActive: Boolean): AudioOutputOption() {
        override val audioOutputType: Int
            get() = STWAudioOutput.LOUDSPEAKER
    }

    data class EarpieceAudioOption(val isEarpieceActive: Boolean): AudioOutputOption() {
        override val audioOutputType: Int
            get() = STWAudioOutput.EARPIECE
    }

    data class HeadsetAudioOption(val isHeadsetActive: Boolean): AudioOutputOption() {
        override val audioOutputType: Int
            get() = STWAudioOutput.HEADSET
    }

    /**
     * Only Bluetooth carries a device name, and equals compares it.
     */
    data class BluetoothAudioOutput(val deviceName: String, val isBluetoothActive: Boolean): AudioOutputOption() {
        override val audioOutputType: Int
            get() = STWAudioOutput.BLUETOOTH
    }
}
