/*
 * Requests the outgoing VoIP call feature flow for the auto-answer settings, registering through
 * AdvancedTelephonyDisposableAdder and collecting values into ToggleStateUpdater, both with kind
 * 0.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi

class CallOutValviRoCollector(val viewModel: AutoAnswerSettingsViewModel) {

    suspend fun invoke() {
        val flow = STWCallApi.getAllowedFeaturesAsFlow(
            "call.out.voip.feature.allowed",
            viewModel.viewModelScope,
            AdvancedTelephonyDisposableAdder(viewModel, 0)
        )

        flow.collect(ToggleStateUpdater(viewModel, 0))
    }
}
