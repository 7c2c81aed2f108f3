/*
 * Collects the geolocation beacon allowed-features flow in viewModelScope, registering each
 * disposable through addDisposable and passing every emission to SettingFlagUpdater(this, 5).
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi

suspend fun HomeViewModel.GeolocationBeaconFeatureCollector() {
    STWGeolocationApi.getAllowedFeaturesAsFlow("geolocation.feature.beacon.allowed", viewModelScope) {
        addDisposable(it)
    }.collect(SettingFlagUpdater(this, 5))
}
