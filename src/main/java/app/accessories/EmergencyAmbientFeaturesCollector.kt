package app.accessories

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi

/**
 * Class to help has multiple imbricated functions
 */
class EmergencyAmbientFeaturesCollector(private val viewModel: VoipPttViewModel) {
    suspend fun collect() {
        // The lambda gives the current emergencyAmbientEnabled flag as the starting point for the
        // allowed-features flow.
        STWEmergencyApi.getAllowedFeaturesAsFlow("emergency.ambient.features.changed", viewModel.viewModelScope, { viewModel.channelState.value.emergencyAmbientEnabled }).collect {
            // Reads channelState afresh at each emission so only the ambient flag changes and the
            // other three stay as they are.
            val emergencyAmbientState = viewModel.channelState.value.copy(emergencyAmbientEnabled = it)
            Log.d("VoipPttViewModel", "Emergency ambient state : $emergencyAmbientState")
            viewModel.channelState.value = emergencyAmbientState
        }
    }
}
