/*
 * Requests the video VoIP feature flow from STWCallApi in the settings view model's scope, with
 * SettingDisposableRegistrarSwitch and ValviRoSettingsUpdater both given kind 9.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi

class VideoVoipFeatureCollector2(val viewModel: SettingsValviRoViewModel) {

    suspend fun invoke() {
        val flow = STWCallApi.getAllowedFeaturesAsFlow(
            "video.voip.feature.allowed",
            viewModel.viewModelScope,
            SettingDisposableRegistrarSwitch(viewModel, 9)
        )

        flow.collect(ValviRoSettingsUpdater(viewModel, 9))
    }
}
