/*
 * Collects the lone worker protection feature flow from the ValviRo API and hands each emission to
 * ValviRoSettingsUpdater kind 5, with SettingDisposableRegistrarSwitch given the same kind.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.valviro.STWValviRoApi
import kotlinx.coroutines.CoroutineScope

internal class ValviRoProtectionFeatureCollector(
    private val viewModel: SettingsValviRoViewModel
) {
    suspend operator fun CoroutineScope.invoke() {
        STWValviRoApi.getAllowedFeaturesAsFlow(
            "lone.worker.protection.feature.allowed",
            viewModel.viewModelScope,
            SettingDisposableRegistrarSwitch(viewModel, 5)
        ).collect(
            ValviRoSettingsUpdater(viewModel, 5)
        )
    }
}
