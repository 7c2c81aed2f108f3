package app.accessories

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi

/**
 * Class to help has multiple imbricated functions
 */
class VoipFeaturesCollector(private val viewModel: VoipPttViewModel) {
    suspend fun collect() {
        // Feeds the current voipEnabled value as the starting state so an unchanged feature set
        // keeps the flag as it is.
        STWCallApi.getAllowedFeaturesAsFlow(
            "walkies.talkies.voip.feature.allowed",
            viewModel.viewModelScope,
            { viewModel.channelState.value.voipEnabled }
        ).collect {
            // Reads the latest state at each emission so the other collectors' fields are kept and
            // only voipEnabled changes.
            val voipState = viewModel.channelState.value.copy(voipEnabled = it)
            Log.d("VoipPttViewModel", "VOIP state : $voipState")
            viewModel.channelState.value = voipState
        }
    }
}
