/*
 * Callback for receiving captured audio as short samples, framed by readiness and end.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.sink

interface STWSinkCaptureCallback {
    fun onReady(sampleRate: Int)
    fun pushAudioStream(audioData: ShortArray, sizeInSamples: Int)
    fun onEnd()
}
