/*
 * Subscribes to the geolocation status modification feature through the geolocation API on the
 * view model scope; emissions update settings state via ValviRoSettingsUpdater kind 3, with
 * SettingDisposableRegistrarSwitch kind 3 passed alongside.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi
import kotlinx.coroutines.CoroutineScope

internal class GeolocationStatusFeatureCollector(
    private val viewModel: SettingsValviRoViewModel
) {
    suspend operator fun CoroutineScope.invoke() {
        STWGeolocationApi.getAllowedFeaturesAsFlow(
            "geolocation.feature.geolocation.status.modification.allowed",
            viewModel.viewModelScope,
            SettingDisposableRegistrarSwitch(viewModel, 3)
        ).collect(
            ValviRoSettingsUpdater(viewModel, 3)
        )
    }
}
