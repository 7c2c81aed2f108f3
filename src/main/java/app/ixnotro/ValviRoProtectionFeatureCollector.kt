package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.valviro.STWValviRoApi
import kotlinx.coroutines.CoroutineScope

/**
 * Binds the allowed state of lone worker protection to the lone worker switch, for as long as the
 * collecting coroutine runs.
 */
internal class ValviRoProtectionFeatureCollector(
    private val viewModel: SettingsValviRoViewModel
) {
    suspend operator fun CoroutineScope.invoke() {
        STWValviRoApi.getAllowedFeaturesAsFlow(
            featureAction = "lone.worker.protection.feature.allowed",
            scope = viewModel.viewModelScope,
            registrar = viewModel.settingDisposable
        ).collect(
            viewModel.updateValviRoSetting<STWFeature<Boolean>>(
                UiStateKey.LONE_WORKER_SWITCH
            ) {
                // The switch takes the feature's Boolean value directly.
                it.feature
            }
        )
    }
}
