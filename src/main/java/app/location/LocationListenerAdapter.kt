/*
 * Sends platform location updates to one of two targets, chosen by variant. Variant 0 logs each
 * fix, drops fixes flagged as coming from a mock provider and passes the rest to the callback of
 * an EmergencyLocatorConfig target. Every other variant hands non-null fixes to a BaseMapFragment
 * target. Provider and status events are ignored.
 */
package app.location

import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import android.util.Pair
import app.geolocation.map.BaseMapFragment
import com.dormeren.smartms.lib.logger.Logger

/**
 * Variant 0 forwards locations to an [AddressWidget] callback, any other variant to a [BaseMapFragment].
 */
class LocationListenerAdapter(
    val target: Any,
    val variant: Int
) : LocationListener {

    override fun onProviderDisabled(provider: String?) {
    }

    override fun onProviderEnabled(provider: String?) {
    }

    override fun onLocationChanged(location: Location?) {
        when (variant) {
            0 -> {
                Logger.d(
                    Pair.create("EmergencyLocatorConfig", "onLocationChanged"),
                    "MY_BUSINESSWIDGET",
                    "Received location"
                )
                // A null location is not flagged as mock, so it reaches the callback as null; only
                // the other branch drops nulls.
                if (location?.isFromMockProvider == true) {
                    Logger.w(
                        Pair.create("EmergencyLocatorConfig", "onLocationChanged"),
                        "MY_BUSINESSWIDGET",
                        "ignore location received : location is fake - " +
                                "Location came from a mock provider "
                    )
                } else {
                    (target as EmergencyLocatorConfig).callback?.locationReceived(location, false, true)
                }
            }
            else -> {
                // The target must be a BaseMapFragment for this variant, since the unchecked cast
                // throws for any other type.
                location?.let { (target as BaseMapFragment).onLocationChanged(it) }
            }
        }
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
    }

}
