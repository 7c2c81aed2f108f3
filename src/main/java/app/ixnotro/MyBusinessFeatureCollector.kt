/*
 * Listens on the MyBusiness settings API for the mybusiness.feature.changed key, the same key
 * MyBusinessFeatureObserver3 uses, and routes emissions to ValviRoSettingsUpdater kind 6 with its
 * matching registrar switch.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWMyBusinessSettingsApi
import kotlinx.coroutines.CoroutineScope

internal class MyBusinessFeatureCollector(private val viewModel: SettingsValviRoViewModel){
    suspend operator fun CoroutineScope.invoke() {
        STWMyBusinessSettingsApi.getAllowedFeaturesAsFlow(
            "mybusiness.feature.changed",
            viewModel.viewModelScope,
            SettingDisposableRegistrarSwitch(viewModel, 6)
        ).collect(
                ValviRoSettingsUpdater(viewModel, 6)
        )
    }
}
