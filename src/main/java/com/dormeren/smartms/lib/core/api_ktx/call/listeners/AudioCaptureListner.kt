package com.dormeren.smartms.lib.core.api_ktx.call.listeners

/**
 * Receives capture-side volume changes while audio is recorded for transmission.
 */
fun interface AudioCaptureListner {

    /**
     * Notify about audio volume for call transmission change when audio is captured on the device.
     * @param mediaVolumeCapture : volume on which Audio stream is capturing
     */
    fun onAudioCaptureVolumeChanged(mediaVolumeCapture: Int)
}
