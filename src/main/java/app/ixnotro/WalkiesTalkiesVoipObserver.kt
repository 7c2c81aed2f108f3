/*
 * Subscribes to the walkie-talkie VoIP flag through STWCallApi, using index 3, distinct from the
 * 0, 1 and 2 of the other WalkieTalkieSettingsViewModel observers.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi

class WalkiesTalkiesVoipObserver(private val viewModel: WalkieTalkieSettingsViewModel) {
    suspend fun invoke() {
        STWCallApi.getAllowedFeaturesAsFlow(
            "walkies.talkies.voip.feature.allowed",
            viewModel.viewModelScope,
            DisposableAdder(viewModel, 3)
        ).collect(VoiceUIStateEmitter(viewModel, 3))
    }
}
