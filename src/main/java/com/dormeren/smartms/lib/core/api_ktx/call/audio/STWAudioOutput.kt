/*
 * Int constants naming audio routes, returned by the AudioOutputOption subtypes; IntDef lets lint
 * flag other ints where this annotation is applied.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.audio

import androidx.annotation.IntDef

/**
 * STW audio output (bluetooth headset, loudspeaker, earpiece)
 */
@IntDef(STWAudioOutput.UNKNOWN, STWAudioOutput.LOUDSPEAKER, STWAudioOutput.EARPIECE, STWAudioOutput.HEADSET,
    STWAudioOutput.BLUETOOTH)
/**
 * SOURCE retention means the check exists only at compile time.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.TYPE, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.LOCAL_VARIABLE)
annotation class STWAudioOutput {
    companion object {
        /**
         * No AudioOutputOption subtype returns UNKNOWN.
         */
        const val UNKNOWN: Int = -1
        const val LOUDSPEAKER: Int = 0
        const val EARPIECE: Int = 1
        const val HEADSET: Int = 2
        const val BLUETOOTH: Int = 3
    }
}
