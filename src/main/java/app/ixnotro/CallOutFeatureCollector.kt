/*
 * Requests the outgoing VoIP call feature flow from STWCallApi in the settings view model's scope,
 * with SettingDisposableRegistrarSwitch and ValviRoSettingsUpdater both given kind 10.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi

class CallOutFeatureCollector(val viewModel: SettingsValviRoViewModel) {

    suspend fun invoke() {
        val flow = STWCallApi.getAllowedFeaturesAsFlow(
            "call.out.voip.feature.allowed",
            viewModel.viewModelScope,
            SettingDisposableRegistrarSwitch(viewModel, 10)
        )

        flow.collect(ValviRoSettingsUpdater(viewModel, 10))
    }
}
