/*
 * Carries one audio-sink notification: either a call error, or a call with an event plus optional
 * samples and format. Every base constructor sets type to AUDIO_SINK_CALL, and subclasses pick
 * their kind by overwriting type after calling it.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.sink

import android.media.AudioFormat
import com.dormeren.smartms.lib.core.api.call.CallError
import com.dormeren.smartms.lib.core.network.voip.STWVCall

/**
 *  This abstract class contains the Object use to transmit information for the AudioSink object.
 */
abstract class STWAudioSink {
    companion object {
        const val PLAY_SINK: Int = 1
        const val CAPTURE_SINK: Int = 2
        const val AUDIO_SINK_CALL: Int = 3
    }

    var error: CallError? = null
    var call: STWVCall? = null
    @STWAudioSinkEvent
    var audioSinkEvent: Int = STWAudioSinkEvent.AUDIO_SINK_READY
    var audioData: ShortArray? = null
    var audioFormat: AudioFormat? = null
    var type: Int = AUDIO_SINK_CALL

    /**
     * This form leaves call null and the event at AUDIO_SINK_READY.
     */
    constructor(callError: CallError) {
        type = AUDIO_SINK_CALL
        error = callError
    }

    constructor(vCall: STWVCall) {
        type = AUDIO_SINK_CALL
        call = vCall
    }

    constructor(vCall: STWVCall, audioEvent: Int, data: ShortArray? = null, formatAudio: AudioFormat? = null) {
        type = AUDIO_SINK_CALL
        call = vCall
        audioSinkEvent = audioEvent
        audioData = data
        audioFormat = formatAudio
    }

    /**
     * Leaves out the call and the sample array; errorCode prints as null when no error is set.
     */
    override fun toString(): String {
        return "AudioSinkFlow(errorCode=${error?.code}, audioSinkEvent=$audioSinkEvent, audioFormat = $audioFormat)"
    }
}
