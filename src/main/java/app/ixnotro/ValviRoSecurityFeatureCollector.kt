/*
 * Collects the positive security feature flow from the ValviRo API into ValviRoSettingsUpdater
 * kind 4, distinct from the kinds 2, 3, 5 and 6 used by the sibling collectors.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.valviro.STWValviRoApi
import kotlinx.coroutines.CoroutineScope

internal class ValviRoSecurityFeatureCollector(
    private val viewModel: SettingsValviRoViewModel
) {
    suspend operator fun CoroutineScope.invoke() {
        STWValviRoApi.getAllowedFeaturesAsFlow(
            "positive.security.feature.allowed",
            viewModel.viewModelScope,
            SettingDisposableRegistrarSwitch(viewModel, 4)
        ).collect(
            ValviRoSettingsUpdater(viewModel, 4)
        )

    }
}
