package app.accessories

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi

/**
 * Class to help has multiple imbricated functions
 */
class EmergencyAmbientFeaturesCollector(private val viewModel: VoipPttViewModel) {
    suspend fun collect() {
        // The feature subscription is handed to the view model, which disposes it when cleared.
        STWEmergencyApi.getAllowedFeaturesAsFlow("emergency.ambient.features.changed", viewModel.viewModelScope) { viewModel.addDisposable(it) }.collect { allowed ->
            // Built from the current state value, so the flags the other collectors set meanwhile
            // are kept.
            val state = viewModel.channelState.value.copy(isEmergencyAmbientListeningAllowed = allowed)
            Log.d("VoipPttViewModel", "Emergency ambient state : $state")
            viewModel.channelState.value = state
        }
    }
}
