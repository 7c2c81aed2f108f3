package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.valviro.STWValviRoApi
import kotlinx.coroutines.CoroutineScope

/**
 * Binds the allowed state of the positive security feature to the security alert switch, for as
 * long as the collecting coroutine runs.
 */
internal class ValviRoSecurityFeatureCollector(
    private val viewModel: SettingsValviRoViewModel
) {
    suspend operator fun CoroutineScope.invoke() {
        STWValviRoApi.getAllowedFeaturesAsFlow(
            featureAction = "positive.security.feature.allowed",
            scope = viewModel.viewModelScope,
            registrar = viewModel.settingDisposable
        ).collect(
            viewModel.updateValviRoSetting<STWFeature<Boolean>>(
                UiStateKey.ENABLE_SECURITY_ALERT_SWITCH
            ) {
                // The switch takes the feature's Boolean value directly.
                it.feature
            }
        )

    }
}
