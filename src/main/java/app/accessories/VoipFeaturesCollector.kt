package app.accessories

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi

/**
 * Class to help has multiple imbricated functions
 */
class VoipFeaturesCollector(private val viewModel: VoipPttViewModel) {
    suspend fun collect() {
        // The feature subscription is handed to the view model, which disposes it when cleared.
        STWCallApi.getAllowedFeaturesAsFlow(
            "walkies.talkies.voip.feature.allowed",
            viewModel.viewModelScope
        ) { viewModel.addDisposable(it) }.collect { allowed ->
            // Reads the latest state at each emission so the other collectors' fields are kept and
            // only the walkie-talkie flag changes.
            val state = viewModel.channelState.value.copy(isWalkieTalkieAllowed = allowed)
            Log.d("VoipPttViewModel", "VOIP state : $state")
            viewModel.channelState.value = state
        }
    }
}
