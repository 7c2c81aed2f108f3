package com.dormeren.smartms.lib.core.api_ktx.call.sink

import com.dormeren.smartms.lib.core.network.voip.STWVCall

/**
 * Callback for sink playback: it reports readiness, receives audio samples for a call that may be
 * null, and signals the end.
 */
interface STWSinkPlayCallback{
    fun onReady(sampleRate: Int)
    fun onStreamReceived(call: STWVCall?, audioData: ShortArray?, sizeInSamples: Int)
    fun onEnd()
}
