package util

import com.google.android.exoplayer2.util.Log

/**
 * The checks of the player code: a branch that must never be reached (TaskRunnable's transitions
 * of an unknown kind), and the DASH manifest callbacks' notes on what they recover from.
 */
object Assertions {

    private const val TAG = "DashMediaSource"

    /** Fails at once with an IllegalStateException. */
    @JvmStatic
    fun fail(): Nothing = throw IllegalStateException()

    /**
     * Notes a loaded manifest that does not fit the periods already known (out of sync or stale);
     * the caller goes on and treats it as stale.
     */
    @JvmStatic
    fun unexpectedState() {
        Log.w(TAG, "Loaded out of sync or stale manifest")
    }

    /** Notes a failure the caller recovers from (the UTC timing resolution), with its cause. */
    @JvmStatic
    fun warn(message: String, e: Throwable) {
        Log.w(TAG, message, e)
    }
}
