package app.accessories

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi

/**
 * Class to help has multiple imbricated functions
 */
class EmergencyBraroTecCollector(private val viewModel: VoipPttViewModel) {
    suspend fun collect() {
        // Passing the current emergencyCallEnabled value links the flow to whatever state this
        // view model already has.
        STWEmergencyApi.getAllowedFeaturesAsFlow("emergency.call.features.changed", viewModel.viewModelScope, { viewModel.channelState.value.emergencyCallEnabled }).collect {
            // Built from the current state value, so updates to voip, message and ambient flags
            // made meanwhile are kept.
            val emergencyCallState = viewModel.channelState.value.copy(emergencyCallEnabled = it)
            Log.d("VoipPttViewModel", "Emergency call state : $emergencyCallState")
            viewModel.channelState.value = emergencyCallState
        }
    }
}
