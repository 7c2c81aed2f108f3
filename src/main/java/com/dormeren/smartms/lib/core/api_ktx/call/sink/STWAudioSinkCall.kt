package com.dormeren.smartms.lib.core.api_ktx.call.sink

import com.dormeren.smartms.lib.core.api.call.CallError
import com.dormeren.smartms.lib.core.network.voip.STWVCall

/**
 * Audio sink of the call type, carrying either a [CallError] or the [STWVCall].
 */
class STWAudioSinkCall : STWAudioSink {

    /**
     * The base constructor already sets AUDIO_SINK_CALL; this repeats it, so subclasses keep a
     * consistent type.
     */
    constructor(error: CallError) : super(error) {
        type = AUDIO_SINK_CALL
    }

    constructor(call: STWVCall) : super(call) {
        type = AUDIO_SINK_CALL
    }
}
