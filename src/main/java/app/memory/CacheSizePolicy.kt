/*
 * Sets the share of memory an image cache may use, lowering it on devices the system reports as
 * low-RAM, and always turns caching and prefetching on.
 */
package app.memory

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import app.image.ImageUtils

class CacheSizePolicy(context: Context) {

    val cacheFraction: Double
    val cacheEnabled: Boolean
    val prefetchEnabled: Boolean

    init {
        val configs: Array<Bitmap.Config>? = ImageUtils.allowedConfigs
        // Defaults to 0.20, and a low-RAM device gets 0.15. Any exception, including a null
        // ActivityManager hitting the !! operator, leaves the value at 0.20.
        var fraction = 0.20
        try {
            val am = androidx.core.content.ContextCompat.getSystemService(context, ActivityManager::class.java)!!
            if (am.isLowRamDevice) fraction = 0.15
        } catch (e: Exception) {
            // fall back to the default fraction
        }
        cacheFraction = fraction
        cacheEnabled = true
        prefetchEnabled = true
    }
}
