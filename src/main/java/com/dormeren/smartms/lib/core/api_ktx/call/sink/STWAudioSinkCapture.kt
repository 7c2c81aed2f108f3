/*
 * Capture-kind sink notification built on the shared call, event, samples and format fields.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.sink

import android.media.AudioFormat
import com.dormeren.smartms.lib.core.network.voip.STWVCall

class STWAudioSinkCapture : STWAudioSink {

    /**
     * Replaces the AUDIO_SINK_CALL kind that the base constructor assigned.
     */
    constructor(call: STWVCall, audioEvent: Int, data: ShortArray? = null, audioFormat: AudioFormat? = null) : super(call, audioEvent, data, audioFormat) {
        type = CAPTURE_SINK
    }
}
