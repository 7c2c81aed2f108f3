package com.dormeren.smartms.lib.core.api_ktx.call.sink

import android.media.AudioFormat
import com.dormeren.smartms.lib.core.network.voip.STWVCall

/**
 * Listen to the Capture operation state.
 */
interface STWAudioSinkCaptureCallback {

    /**
     *  A [STWAudioSink] for Capture has been set and is ready.
     */
    fun onReady(call: STWVCall, audioFormat: AudioFormat)

    /**
     * Pushes captured audio samples.
     */
    fun pushAudioStream(audioData: ShortArray, sizeInSamples: Int)

    /**
     * The capture has ended.
     */
    fun onEnd()
}
