package app.maps

import android.location.Criteria
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Looper

/**
 * Asks the platform LocationManager for position updates. This is the app role of
 * requestLocationUpdates as the MapUtils R8 merge had it; that merge cannot compile, so its
 * caller uses this object instead.
 */
object LocationUpdateRequester {

    /**
     * Before Android S a fine, speed-aware Criteria picks the provider. From S on the "fused"
     * provider is named directly. Either way the callbacks arrive on the main looper.
     */
    @JvmStatic
    @Suppress("DEPRECATION", "MissingPermission")
    fun requestLocationUpdates(
        locationManager: LocationManager,
        minTimeMs: Long,
        minDistanceM: Float,
        listener: LocationListener
    ) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            val criteria = Criteria()
            criteria.accuracy = Criteria.ACCURACY_FINE
            criteria.isSpeedRequired = true
            criteria.speedAccuracy = Criteria.ACCURACY_HIGH
            criteria.horizontalAccuracy = Criteria.ACCURACY_HIGH
            locationManager.requestLocationUpdates(minTimeMs, minDistanceM, criteria, listener, Looper.getMainLooper())
        } else {
            locationManager.requestLocationUpdates("fused", minTimeMs, minDistanceM, listener, Looper.getMainLooper())
        }
    }
}
