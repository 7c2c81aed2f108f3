package com.dormeren.smartms.lib.hardware.api.headset

import android.app.PendingIntent

/**
 * Util class for [BackgroundAudioService]
 */
object AudioServiceUtil {

    /**
     * Check the current device SDK version greater or equal to the passed [minSdk].
     */
    fun checkSdkVersion(minSdk: Int): Boolean {
        return android.os.Build.VERSION.SDK_INT >= minSdk
    }

    /**
     * Since Android 12, the use of PendingIntent is restricted, we must specify the mutability
     */
    fun getMutableFlag(): Int {
        // Android 12 (S) requires an explicit mutability flag; older versions get 0, meaning no
        // extra flag.
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            PendingIntent.FLAG_IMMUTABLE
        } else {
            0
        }
    }
}
