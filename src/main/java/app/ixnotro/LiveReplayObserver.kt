/*
 * Subscribes to the live replay feature flag through STWCallApi in the view model's scope, passing
 * index 1 to both the disposable adder and the emitter.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi

class LiveReplayObserver(private val viewModel: WalkieTalkieSettingsViewModel) {
    suspend fun invoke() {
        STWCallApi.getAllowedFeaturesAsFlow(
            "live.replay.feature.allowed",
            viewModel.viewModelScope,
            DisposableAdder(viewModel, 1)
        ).collect(VoiceUIStateEmitter(viewModel, 1))
    }
}
