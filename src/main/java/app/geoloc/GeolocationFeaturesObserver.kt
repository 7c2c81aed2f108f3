/*
 * Receives geolocation feature-change callbacks and mostly records that they happened. Six of the
 * eight callbacks write one debug line and do nothing else, ignoring their argument values, and
 * the distance-based callback does nothing at all. Only the GPS-only change acts: it logs, obtains
 * a context from the formatter helper and hands that context and the new flag to the GPS-only use
 * case.
 */
package app.geoloc

import android.util.Pair
import text.StringFormatter
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationFeaturesListener
import geolocation.settings.GpsOnlyUseCase

class GeolocationFeaturesObserver : STWGeolocationFeaturesListener {
    /**
     * The status value is not used; the log records only that a change happened.
     */
    override fun onGeolocationStatusChanged(status: Int) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("GeolocationMainManager", "onGeolocationStatusChange"),
            "GEOLOCATION",
            "Observer : GEOLOCATION_CHANGE"
        )
    }

    /**
     * Neither the parameter value nor the minimum distance appears in the log.
     */
    override fun onTrackingParamsChanged(params: Long, minDistance: Long) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("GeolocationMainManager", "onTrackingParamsChanged"),
            "GEOLOCATION",
            "Observer : onTrackingParamsChanged"
        )
    }

    override fun onDistanceBasedLocationFeatureChanged() {}

    override fun onWakeUpDeviceFeatureChanged(isFeatureEnabled: Boolean) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("GeolocationMainManager", "onWakeUpDeviceFeatureChanged"),
            "GEOLOCATION",
            "Observer : onWakeUpDeviceFeatureChanged = $isFeatureEnabled"
        )
    }

    /**
     * The canChange flag is not logged or stored, so callers see no effect beyond the debug line.
     */
    override fun canChangeGeolocationStatus(canChange: Boolean) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("GeolocationMainManager", "canChangeGeolocationStatus"),
            "GEOLOCATION",
            "Observer : canChangeGeolocationStatus"
        )
    }

    override fun onGeolocationGpsOnlyChanged(gpsOnly: Boolean) {
        // Logs the change and returns the context to work with
        val context = StringFormatter.logAndGetContext(
            "GeolocationMainManager", "onGeolocationGpsOnlyChanged", STWLoggerHelper.LOGGER,
            "GEOLOCATION", "Observer : ALLOW_GEOLOCATION_GPS_ONLY_CHANGED"
        )
        // The new flag is passed on unchanged; this is the only callback whose argument reaches
        // other code.
        GpsOnlyUseCase.handleChangeGpsOnly(context, gpsOnly)
    }

    /**
     * The rules list, which may be null, is neither read nor logged.
     */
    override fun onGeolocationTrackingRulesChanged(rules: List<*>?) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("GeolocationMainManager", "onGeolocationTrackingRulesChanged"),
            "GEOLOCATION",
            "Observer : onGeolocationTrackingRulesChanged"
        )
    }

    override fun onMapProviderChanged(provider: Long) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("GeolocationMainManager", "onMapProviderChanged"),
            "GEOLOCATION",
            "Observer : MAP_PROVIDER_CHANGED"
        )
    }
}
