package app.location.filter

import android.content.Context
import android.location.Location
import app.di.PreferenceStore
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import java.io.Closeable
import java.util.Calendar

/**
 * Location time and plausibility checks, plus small view, calendar and stream helpers that the
 * callers share. Location times are on the monotonic elapsed-realtime clock, so they compare with
 * [getElapsedRealtimeMillis] and not with the wall clock.
 */
object LocationFilter {

    /** Milliseconds since boot, sleep included. */
    @JvmStatic
    fun getElapsedRealtimeMillis(): Long = SystemClock.elapsedRealtimeNanos() / 1000000L

    /** When the fix was taken, in elapsed-realtime milliseconds. */
    @JvmStatic
    fun getLocationTimeMillis(location: Location): Long = location.elapsedRealtimeNanos / 1000000L

    /** A fix is consistent when it is newer than the last one (or there is none). */
    @JvmStatic
    fun isChronologicalConsistent(location: Location, lastLocation: Location?): Boolean =
        lastLocation == null || getLocationTimeMillis(location) > getLocationTimeMillis(lastLocation)

    /** True when the accuracy circles of the two fixes do not overlap (or there is no last fix). */
    @JvmStatic
    fun isNonOverlappedPosition(location: Location, lastLocation: Location?): Boolean =
        lastLocation == null || location.distanceTo(lastLocation) > location.accuracy + lastLocation.accuracy

    /** A fix this much newer (or older) than the last one counts as a new position (or a stale one) whatever its accuracy. */
    private const val SIGNIFICANT_TIME_MILLIS = 2 * 60 * 1000L

    /** How much larger (in metres) the accuracy radius of a newer fix may be and still be taken. */
    private const val SIGNIFICANT_ACCURACY_LOSS = 200f

    /** True when the accuracy radius is within the configured geolocation accuracy (GeolocationAccuracy, 500 m unless set). */
    @JvmStatic
    fun isAccuratePosition(context: Context, location: Location): Boolean =
        location.accuracy <= PreferenceStore.getPreferences(context).getLong(500L, "GeolocationAccuracy")

    /** True when the accuracy radius is within [requiredAccuracy] metres. */
    @JvmStatic
    fun isAccuratePosition(requiredAccuracy: Int, location: Location): Boolean = location.accuracy <= requiredAccuracy

    /** As isMoreRecentPosition; with [sameProviderOnly] the two fixes must also come from the same provider. */
    @JvmStatic
    fun isMoreRecentPosition(location: Location, lastLocation: Location?, sameProviderOnly: Boolean): Boolean =
        isMoreRecentPosition(location, lastLocation) &&
            (!sameProviderOnly || lastLocation == null || location.provider == lastLocation.provider)

    /** True when the fix was taken after the last one (or there is none). */
    @JvmStatic
    fun isMoreRecentPosition(location: Location, lastLocation: Location?): Boolean =
        lastLocation == null || getLocationTimeMillis(location) > getLocationTimeMillis(lastLocation)

    /** True when the fix's accuracy radius is smaller than the last one's. */
    @JvmStatic
    fun isSignificantlyMoreAccuratePosition(location: Location, lastLocation: Location?): Boolean =
        lastLocation == null || location.accuracy < lastLocation.accuracy

    /** True when the fix's accuracy radius is at most SIGNIFICANT_ACCURACY_LOSS metres larger than the last one's. */
    @JvmStatic
    fun isNotSignificantlyWorsePosition(location: Location, lastLocation: Location?): Boolean =
        lastLocation == null || location.accuracy - lastLocation.accuracy <= SIGNIFICANT_ACCURACY_LOSS

    /**
     * Whether the fix should replace the last best one: a much newer fix always does and a much
     * older one never does; otherwise a more accurate fix does, and so does a newer one that is not
     * significantly less accurate and comes from the same provider.
     */
    @JvmStatic
    fun isAcceptableLocation(location: Location, lastLocation: Location?): Boolean {
        if (lastLocation == null) return true
        val timeDelta = getLocationTimeMillis(location) - getLocationTimeMillis(lastLocation)
        if (timeDelta > SIGNIFICANT_TIME_MILLIS) return true
        if (timeDelta < -SIGNIFICANT_TIME_MILLIS) return false
        if (isSignificantlyMoreAccuratePosition(location, lastLocation)) return true
        val isNewer = timeDelta > 0
        if (isNewer && location.accuracy <= lastLocation.accuracy) return true
        return isNewer && isNotSignificantlyWorsePosition(location, lastLocation) &&
            location.provider == lastLocation.provider
    }

    /** Speed in metres per second between the last fix and this one; 0 without both or without elapsed time. */
    @JvmStatic
    fun getSpeed(location: Location?, lastLocation: Location?): Float {
        if (location == null || lastLocation == null) return 0f
        val elapsedMillis = getLocationTimeMillis(location) - getLocationTimeMillis(lastLocation)
        if (elapsedMillis <= 0) return 0f
        return location.distanceTo(lastLocation) * 1000f / elapsedMillis
    }

    /** Sets the time of day of [calendar] to midnight. */
    @JvmStatic
    fun truncateToDay(calendar: Calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
    }

    /**
     * Closes [closeable]; when [cause] is the failure that ended its use, a failure to close is
     * added to it as suppressed instead of replacing it.
     */
    @JvmStatic
    fun closeWithSuppressed(closeable: Closeable?, cause: Throwable?) {
        if (closeable == null) return
        if (cause == null) {
            closeable.close()
        } else {
            try {
                closeable.close()
            } catch (closeError: Throwable) {
                cause.addSuppressed(closeError)
            }
        }
    }

    /** The first view with [id] among the children of [rootView], searched depth-first; null when none. */
    @JvmStatic
    fun <T : View> findChildViewById(id: Int, rootView: View): T? {
        if (rootView !is ViewGroup) return null
        for (i in 0 until rootView.childCount) {
            @Suppress("UNCHECKED_CAST")
            val view = rootView.getChildAt(i).findViewById<View>(id) as T?
            if (view != null) return view
        }
        return null
    }

    /** The view with [id] in the tree of [rootView], the root included; null when none. */
    @JvmStatic
    fun findViewByIdInTree(id: Int, rootView: View): View? = rootView.findViewById(id)
}
