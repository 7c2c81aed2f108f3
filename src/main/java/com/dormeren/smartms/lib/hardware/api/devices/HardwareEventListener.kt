/*
 * Callbacks for hardware events: switch presses, PTT and SOS presses and releases, and reports of
 * audio library, supported library and sample rate.
 */
package com.dormeren.smartms.lib.hardware.api.devices

interface HardwareEventListener {

    fun onPressPreviousSwitch()

    fun onPressNextSwitch()

    fun onSosButtonPressed(hasMultipleButton: Boolean?)

    fun onSosButtonReleased(hasMultipleButton: Boolean?)

    fun onPttButtonPressed(hasMultipleButton: Boolean?)

    fun onPttButtonReleased(hasMultipleButton: Boolean?)

    fun onLowLatencyAudioLib(lowLatencyAudio : Int)

    fun deviceSupportSpecificLibrary(library : Int)

    fun onSampleRateReceived(sampleRate: Int)
}
