/*
 * Requests the free-call VoIP feature flow from STWCallApi in the settings view model's scope,
 * with SettingDisposableRegistrarSwitch and ValviRoSettingsUpdater both given kind 7.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi

class FreeCallFeatureCollector(val viewModel: SettingsValviRoViewModel) {

    suspend fun invoke() {
        val flow = STWCallApi.getAllowedFeaturesAsFlow(
            "free.call.voip.feature.allowed",
            viewModel.viewModelScope,
            SettingDisposableRegistrarSwitch(viewModel, 7)
        )

        flow.collect(ValviRoSettingsUpdater(viewModel, 7))
    }
}
