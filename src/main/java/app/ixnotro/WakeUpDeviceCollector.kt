/*
 * Collects STWGeolocationApi's allowed-features flow for the wake-up-device key in the
 * HomeViewModel's viewModelScope. It uses GeolocationFeatureCallback kind 7 and SettingFlagUpdater
 * kind 6.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi

class WakeUpDeviceCollector(
    private val owner: HomeViewModel
) {
    suspend fun collect() {
        STWGeolocationApi.getAllowedFeaturesAsFlow(
            "geolocation.feature.wake.up.device.allowed",
            owner.viewModelScope,
            GeolocationFeatureCallback(owner, 7)
        ).collect(SettingFlagUpdater(owner, 6))
    }
}
