package com.dormeren.smartms.lib.core.api_ktx.call.sink

import android.media.AudioFormat
import com.dormeren.smartms.lib.core.network.voip.STWVCall

/**
 * Listen to the Play operation state.
 */
interface STWAudioSinkPlayCallback {

    /**
     *  A [STWAudioSink] for Play has been set and is ready.
     */
    fun onReady(call: STWVCall, audioFormat: AudioFormat)

    /**
     * Receiving the stream from the call.
     */
    fun onStreamReceived(call: STWVCall, audioData: ShortArray, sizeInSamples: Int)

    /**
     * The play operation has ended.
     */
    fun onEnd()
}
