/*
 * Collects STWGeolocationApi's flow for the fast-tracking key in the HomeViewModel's
 * viewModelScope. It passes GeolocationFeatureCallback kind 9 and hands emissions to
 * SettingFlagUpdater with kind 8.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi

class FastTrackingCollector(
    private val owner: HomeViewModel
) {
    suspend fun collect() {
        STWGeolocationApi.getAllowedFeaturesAsFlow(
            "geolocation.fast.tracking.requested.by.dispatcher",
            owner.viewModelScope,
            GeolocationFeatureCallback(owner, 9)
        ).collect(SettingFlagUpdater(owner, 8))
    }
}
