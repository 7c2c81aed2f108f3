/*
 * Starts outgoing emergency alerts from the emergency button. At construction the view model loads
 * the alert configuration from the repository, publishes it through mutableUiState and starts
 * observing emergency events in its scope. handleEmergencyButtonAction chooses how to launch by
 * phase: the armed singleton launches with a fixed value, a delay state launches with its own
 * value, and any other phase does nothing.
 */
package app.emergency3

import android.util.Pair
import androidx.lifecycle.viewModelScope
import app.coroutine.ops.EmergencyRepositoryContract
import com.dormeren.smartms.ui.viewmodel.BaseViewModel
import app.emergency.state.ArmedEmergencyState
import app.emergency.state.EmergencyPhase
import app.emergency.state.EmergencyDelayState
import app.emergency.state.EmergencyState
import app.util.CallAudioPlayer
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import emergency2.EmergencyLauncherUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

private const val TAG = "SendEmergencyViewModel"
private const val EVENT = "EMERGENCY"

/**
 * ViewModel holding the properties of an emergency alert to send
 */
internal class SendEmergencyViewModel (internal val repository : EmergencyRepositoryContract): BaseViewModel() {

    internal var uiState: EmergencyState? = null
    /**
     * The flow starts with null because uiState is still null here, and init sets its value right
     * after loading.
     */
    internal val mutableUiState = MutableStateFlow(uiState)

    init {
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "initEmergencyUIState"), EVENT, "Init emergency emergency UI State")
        //init emergency ui state
        uiState = repository.getEmergencyAlertConfiguration()
        //Set initial emergency value
        mutableUiState.value = uiState

       // The launch comes after the state is set, so the event observer starts with uiState
       // already loaded.
       viewModelScope.launch {
           observeEmergencyEvents(this@SendEmergencyViewModel)
       }
    }


    /**
     * Method to handle EmergencyButton events
     * start an emergency
     */

    fun handleEmergencyButtonAction(action: EmergencyPhase) {
        val context = MainApplication.context

        when(action) {
            ArmedEmergencyState.INSTANCE -> {
                        STWLoggerHelper.LOGGER.i(Pair.create(TAG, "handleEmergencyButtonAction"), EVENT, "StartCustomEmergencyAlert")

                         // The ambient-listening flag from resources decides whether a ringtone
                         // plays locally and is also passed to the launcher. The ringtone plays
                         // only when ambient listening is off.
                         val withAmbient = context.resources.getBoolean(R.bool.emergency_ambient_listening)

                        if(!withAmbient){
                            CallAudioPlayer.getInstance().playRingtone(2131951616, 0, 0, false)
                        }

                        viewModelScope.launch{
                            EmergencyLauncherUseCase.startEmergencyAlert(4, withAmbient)
                        }

            }
            is EmergencyDelayState -> {

                        val withAmbient = context.resources.getBoolean(R.bool.emergency_ambient_listening)
                        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "handleEmergencyButtonAction"), EVENT, "StartStandardEmergencyMessage with launch emergency ambient listening at same type : " + withAmbient)
                        viewModelScope.launch {
                            //pass withAmbient to launch emergency ambient listening with the emergency message
                            EmergencyLauncherUseCase.startEmergencyAlert(action.value, withAmbient)

                        }
            }
            else -> {}

        }
    }

}
