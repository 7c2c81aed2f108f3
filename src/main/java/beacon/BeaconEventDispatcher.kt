package beacon

import app.di.PreferenceStore
import core.SdkEnvironment
import kotlinx.coroutines.delay
import java.util.concurrent.TimeUnit

/**
 * Beacon events seen by the geolocation side. The beacon scanner reports each new beacon entry;
 * a position taken while such an entry still waits for its beacon batch is "pending".
 */
object BeaconEventDispatcher {

    /** Time of the latest beacon entry (System.currentTimeMillis clock), 0 before any. */
    @JvmField
    @Volatile
    var lastBeaconTime = 0L

    /** Time of the first beacon entry of the run that is still waiting for its batch. */
    @Volatile
    private var firstPendingBeaconTime = 0L

    /** A new beacon entry was put in the scanner's map at [timestamp]. */
    @JvmStatic
    fun dispatch(timestamp: Long) {
        // The first entry of a run goes out with the batch sent when its scan ends, at most one
        // scan duration later; an entry seen after that opens a new run.
        if (timestamp > firstPendingBeaconTime + scanDuration()) {
            firstPendingBeaconTime = timestamp
        }
        if (timestamp > lastBeaconTime) {
            lastBeaconTime = timestamp
        }
    }

    /** "pending" for a position taken while a beacon entry waits for its batch, else "confirmed". */
    @JvmStatic
    fun getStatusForTime(time: Long): String =
        if (lastBeaconTime > 0L && time >= firstPendingBeaconTime && time <= firstPendingBeaconTime + scanDuration()) "pending" else "confirmed"

    /** Suspends until the wall-clock [time]; a time already past returns at once. */
    suspend fun waitFor(time: Long) {
        delay(time - System.currentTimeMillis())
    }

    // beacon_scan_duration is in seconds, 30 by default, as the scan task reads it.
    private fun scanDuration(): Long = TimeUnit.SECONDS.toMillis(
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getLongLocked(30L, "beacon_scan_duration"))
}
