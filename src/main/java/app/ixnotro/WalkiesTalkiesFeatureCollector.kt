/*
 * Requests the walkie-talkie VoIP feature flow from STWCallApi in the settings view model's scope,
 * with SettingDisposableRegistrarSwitch and ValviRoSettingsUpdater both given kind 8.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi

class WalkiesTalkiesFeatureCollector(val viewModel: SettingsValviRoViewModel) {

    suspend fun invoke() {
        val flow = STWCallApi.getAllowedFeaturesAsFlow(
            "walkies.talkies.voip.feature.allowed",
            viewModel.viewModelScope,
            SettingDisposableRegistrarSwitch(viewModel, 8)
        )

        flow.collect(ValviRoSettingsUpdater(viewModel, 8))
    }
}
