package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi
import kotlinx.coroutines.CoroutineScope

/**
 * Binds the allowed state of geolocation status modification to the geolocation switch, so the
 * switch follows each value the feature flow emits.
 */
internal class GeolocationStatusFeatureCollector(
    private val viewModel: SettingsValviRoViewModel
) {
    suspend operator fun CoroutineScope.invoke() {
        STWGeolocationApi.getAllowedFeaturesAsFlow(
            featureAction = "geolocation.feature.geolocation.status.modification.allowed",
            scope = viewModel.viewModelScope,
            registrar = viewModel.settingDisposable
        ).collect(
            viewModel.updateValviRoSetting<STWFeature<Boolean>>(
                UiStateKey.ENABLE_GEOLOCATION_SWITCH
            ) {
                // The switch takes the feature's Boolean value directly.
                it.feature
            }
        )
    }
}
