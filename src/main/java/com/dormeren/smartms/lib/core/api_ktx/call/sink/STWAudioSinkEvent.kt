/*
 * Source-only integer constants naming the stage of an audio sink notification, from ready through
 * streaming to ended.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.sink

import androidx.annotation.IntDef

/**
 * These values are checked only by lint; at runtime audioSinkEvent is a plain Int and accepts any
 * number.
 */
@IntDef(flag = true, value = [STWAudioSinkEvent.AUDIO_SINK_READY, STWAudioSinkEvent.AUDIO_SINK_RECEIVED_STREAM,
    STWAudioSinkEvent.AUDIO_SINK_PUSH_STREAM, STWAudioSinkEvent.AUDIO_SINK_ENDED])
@Retention(AnnotationRetention.SOURCE)
annotation class STWAudioSinkEvent {
    companion object {
        const val AUDIO_SINK_READY = 0
        const val AUDIO_SINK_RECEIVED_STREAM = 1
        const val AUDIO_SINK_PUSH_STREAM = 2
        const val AUDIO_SINK_ENDED = 3
    }
}
