package app.accessories

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.voip.repository.VoipChannelPttButtonsRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import voip.viewmodel.DisposableViewModel

/**
 * ViewModel for the ptt settings
 */
class VoipPttViewModel : DisposableViewModel() {

    private val preferenceRepository = VoipChannelPttButtonsRepository.getInstance()

    /**
     * All four flags start false until each collector sends its first value; the four collectors
     * share and write this one flow.
     */
    val channelState = MutableStateFlow(BleAccessoriesState(false, false, false, false))

    /**
     * Collect the emergencies and voip features and update the app in real time
     */
    init {
        // Each collector runs in its own coroutine because collect suspends for as long as its
        // flow runs; one launch would block the rest.
        viewModelScope.launch {
            VoipFeaturesCollector(this@VoipPttViewModel).collect()
        }

        viewModelScope.launch {
            EmergencyMessageFeaturesCollector(this@VoipPttViewModel).collect()
        }

        viewModelScope.launch {
            EmergencyBraroTecCollector(this@VoipPttViewModel).collect()
        }

        viewModelScope.launch {
            EmergencyAmbientFeaturesCollector(this@VoipPttViewModel).collect()
        }
    }

    /**
     * Saves preference to set the destination of the ptt button on the current channel
     * @param destination
     * @param channelId
     */
    fun setChannelPref(destination: String, channelId: String?) {
        // The destination is the preference key of the button; a null channel id is stored as
        // it is.
        preferenceRepository.setPrefValue(destination, channelId)
    }
}
