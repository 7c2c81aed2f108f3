/*
 * Collects STWGeolocationApi's allowed-features flow for the geolocation-status-modification key
 * in the HomeViewModel's scope. It passes GeolocationFeatureCallback kind 6 and sends emissions to
 * GeolocationStatusCollector.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi

class GeolocationStatusCollector2(
    private val owner: HomeViewModel
) {
    suspend fun collect() {
        STWGeolocationApi.getAllowedFeaturesAsFlow(
            "geolocation.feature.geolocation.status.modification.allowed",
            owner.viewModelScope,
            GeolocationFeatureCallback(owner, 6)
        ).collect(GeolocationStatusCollector(owner))
    }
}
