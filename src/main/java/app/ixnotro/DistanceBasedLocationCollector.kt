/*
 * Collects STWGeolocationApi's allowed-features flow for the distance-based-location key in the
 * HomeViewModel's viewModelScope. It builds GeolocationFeatureCallback with kind 8 and
 * SettingFlagUpdater with kind 7.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi

class DistanceBasedLocationCollector(
    private val owner: HomeViewModel
) {
    suspend fun collect() {
        STWGeolocationApi.getAllowedFeaturesAsFlow(
            "geolocation.feature.distance.based.location.allowed",
            owner.viewModelScope,
            GeolocationFeatureCallback(owner, 8)
        ).collect(SettingFlagUpdater(owner, 7))
    }
}
