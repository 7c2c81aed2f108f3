/*
 * Subscribes to the free-call VoIP feature flag through STWCallApi in the view model's scope,
 * passing index 2 to both the disposable adder and the emitter.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi

class FreeCallVoipObserver(private val viewModel: WalkieTalkieSettingsViewModel) {
    suspend fun invoke() {
        STWCallApi.getAllowedFeaturesAsFlow(
            "free.call.voip.feature.allowed",
            viewModel.viewModelScope,
            DisposableAdder(viewModel, 2)
        ).collect(VoiceUIStateEmitter(viewModel, 2))
    }
}
