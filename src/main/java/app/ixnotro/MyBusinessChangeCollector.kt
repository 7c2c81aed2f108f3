/*
 * Collects STWMyBusinessSettingsApi's flow for the business-change key in the HomeViewModel's
 * viewModelScope. It passes GeolocationFeatureCallback kind 10 and gives each emission to
 * SettingFlagUpdater with kind 9.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWMyBusinessSettingsApi

class MyBusinessChangeCollector(
    private val owner: HomeViewModel
) {
    suspend fun collect() {
        val flow = STWMyBusinessSettingsApi.getAllowedFeaturesAsFlow(
            "mybusiness.feature.changed",
            owner.viewModelScope,
            GeolocationFeatureCallback(owner, 10)
        )
        flow.collect(SettingFlagUpdater(owner, 9))
    }
}
