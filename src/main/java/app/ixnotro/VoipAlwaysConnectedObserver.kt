/*
 * Subscribes to the VoIP always-connected mode flag through STWCallApi in the view model's scope,
 * passing index 0 to both the disposable adder and the emitter.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi

class VoipAlwaysConnectedObserver(private val viewModel: WalkieTalkieSettingsViewModel) {
    suspend fun invoke() {
        STWCallApi.getAllowedFeaturesAsFlow(
            "voip.always.connected.mode.allowed",
            viewModel.viewModelScope,
            DisposableAdder(viewModel, 0)
        ).collect(VoiceUIStateEmitter(viewModel, 0))
    }
}
