/*
 * Source-only IntDef for the low-latency audio choice: DEFAULT is 0, AAUDIO is 1.
 */
package com.dormeren.smartms.lib.hardware.api.devices

import androidx.annotation.IntDef

@Retention(AnnotationRetention.SOURCE)
@IntDef(LowLatencyAudio.DEFAULT, LowLatencyAudio.AAUDIO)
annotation class LowLatencyAudio {
    companion object {
        const val DEFAULT = 0
        const val AAUDIO = 1
    }
}
