/*
 * Requests the VoIP call-forwarding feature flow from STWCallApi in the settings view model's
 * scope, registering through SettingDisposableRegistrarSwitch and collecting into
 * ValviRoSettingsUpdater, both given kind 11.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi

class CallForwardingFeatureCollector(val viewModel: SettingsValviRoViewModel) {

    suspend fun invoke() {
        val flow = STWCallApi.getAllowedFeaturesAsFlow(
            "call.feature.voip.call.forwarding.allowed",
            viewModel.viewModelScope,
            SettingDisposableRegistrarSwitch(viewModel, 11)
        )

        flow.collect(ValviRoSettingsUpdater(viewModel, 11))
    }
}
