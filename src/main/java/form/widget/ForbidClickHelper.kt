package form.widget

import android.os.SystemClock

/**
 * Guard against repeated taps on the form widgets' pickers: a tap is let through only when the
 * previous accepted one is at least [MIN_INTERVAL_MS] old (the 500 ms the settings screen's own
 * switch guard uses), so a double tap does not open the picker twice.
 */
object ForbidClickHelper {
    private const val MIN_INTERVAL_MS = 500L

    private var lastAcceptedClick = 0L

    /** True: continue with the click; false: block it (too soon after the last one). */
    @JvmStatic
    @Synchronized
    fun true_Continue_False_BlockClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastAcceptedClick != 0L && now - lastAcceptedClick < MIN_INTERVAL_MS) return false
        lastAcceptedClick = now
        return true
    }
}
