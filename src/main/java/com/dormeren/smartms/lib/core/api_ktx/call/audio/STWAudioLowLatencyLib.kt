/*
 * Int constants choosing the low-latency audio library; RUNTIME retention keeps the annotation
 * visible to reflection.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.audio

import androidx.annotation.IntDef

@IntDef(STWAudioLowLatencyLib.DEFAULT, STWAudioLowLatencyLib.AAUDIO)
@Retention(AnnotationRetention.RUNTIME)
annotation class STWAudioLowLatencyLib {
    companion object {
        const val DEFAULT = 0
        const val AAUDIO = 1
    }
}
