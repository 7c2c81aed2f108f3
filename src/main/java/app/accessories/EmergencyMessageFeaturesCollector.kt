package app.accessories

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi

/**
 * Class to help has multiple imbricated functions
 */
class EmergencyMessageFeaturesCollector(private val viewModel: VoipPttViewModel) {
    suspend fun collect() {
        // The lambda hands over the current emergencyMessageEnabled value, tying the flow to the
        // state this view model already holds.
        STWEmergencyApi.getAllowedFeaturesAsFlow("emergency.message.features.changed", viewModel.viewModelScope, { viewModel.channelState.value.emergencyMessageEnabled }).collect {
            // Copies the newest state instead of a saved one so concurrent updates of the other
            // flags are not lost.
            val emergencyMessageState = viewModel.channelState.value.copy(emergencyMessageEnabled = it)
            Log.d("VoipPttViewModel", "Emergency message state : $emergencyMessageState")
            viewModel.channelState.value = emergencyMessageState
        }
    }
}
