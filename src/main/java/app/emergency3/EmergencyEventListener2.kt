/*
 * Routes emergency events into SendEmergencyViewModel's UI state, with kind choosing the handling:
 * kind 0 passes alert events to a handler that changes emergencyState, and any other kind treats
 * each event as a features-changed event and rebuilds the state from the repository configuration.
 * Both paths write a copy of the edited state to uiState and mutableUiState. A feature rebuild
 * keeps the earlier emergencyState and filter values.
 */
package app.emergency3

import android.util.Pair
import app.emergency.state.DefaultEmergencyState
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import app.emergency.state.EmergencyButtonPosition
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.emergency.events.EmergencyEvents
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener

private const val TAG = "SendEmergencyViewModel"
private const val EVENT = "EMERGENCY"

/**
 * EmergencyEventListener class
 * responsible to update the SendEmergencyViewModel UI state on emergency events
 */
internal class EmergencyEventListener2(private val owner: SendEmergencyViewModel, val kind : Int): STWEventListener<STWEvent> {



    override fun onEvent(event: STWEvent) {

        when (kind){
            // Events that are not EmergencyAlertEvents are only logged.
            0 ->{

                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "subscribeFor"), EVENT, "handle event $event")

                if (event is EmergencyEvents.EmergencyAlertEvents) {
                    //Handle EmergencyAlertEvent
                    owner.handleEmergencyAlertEvents(event)
                }
            }
            else ->{
                // Any kind other than 0 handles each event as EmergencyFeaturesChanged, and only
                // the type string below decides whether the state changes.
                val isFeatureInAppEmergencyEnabled = (event as EmergencyEvents.EmergencyFeaturesChanged).enabled

                when(event.type){
                    "emergency.message.features.changed" -> {
                        // Check if the Emergency messaging feature is enabled
                        val tripUIState = if (isFeatureInAppEmergencyEnabled) owner.repository.getEmergencyAlertConfiguration() else {
                            STWLoggerHelper.LOGGER.d(
                                Pair.create("EmergencyRepository", "getEmergencyAlertConfiguration"),
                                EVENT,
                                "EmergencyAlertUIState is OFF"
                            )
                            // When the feature is off, the shared default instance is used, so the
                            // next lines write emergencyState and filter into that shared object
                            // before it is copied.
                            DefaultEmergencyState.INSTANCE
                        }
                        val prevUiState = owner.uiState
                        // Carries over the previous emergencyState and filter, falling back to 0
                        // and EmergencyButtonPosition.All when there was no prior state; for
                        // example, a prior emergencyState of 2 stays 2 after the configuration
                        // reloads.
                        tripUIState?.emergencyState = prevUiState?.emergencyState ?: 0
                        tripUIState?.filter = prevUiState?.filter ?: EmergencyButtonPosition.All
                        // The copy is stored in uiState and pushed to the flow; a null
                        // configuration leaves both null.
                        owner.uiState = tripUIState?.copy()
                        owner.mutableUiState.value = owner.uiState
                    }
                    else -> {

                    }

                }

            }
        }



    }

// PRIVATE METHOD
    /**
     * handle EmergencyAlertEvents function
     * handle emergency events and update view model UIState
     */
    private fun SendEmergencyViewModel.handleEmergencyAlertEvents(emergencyAlertEvent: EmergencyEvents.EmergencyAlertEvents) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                TAG,
                "handleEmergencyAlertEvents"
            ), EVENT, "handle emergency alert event"
        )
        // Without a prior state the default instance is edited in place before being copied below.
        val currentUIState = uiState ?: DefaultEmergencyState.INSTANCE
        when (emergencyAlertEvent) {
            is EmergencyEvents.EmergencyAlertEvents.EmergencyStateChanged -> {
                //update UI on event changed
                STWLoggerHelper.LOGGER.d(
                    Pair.create(TAG, "handleEmergencyAlertEvents"),
                    EVENT,
                    "on emergency configuration state changed " + emergencyAlertEvent.state
                )
                currentUIState.emergencyState = emergencyAlertEvent.state
            }
            is EmergencyEvents.EmergencyAlertEvents.EmergencyAlertOffStatus -> {
                //handle emergency off type received
                STWLoggerHelper.LOGGER.d(Pair.create(TAG,"handleEmergencyOffStatus"), EVENT, "handle emergency off status (alert)")
                val offType = emergencyAlertEvent.emergencyOffType
                val newStatus =  //Change status to emergency OFF
                    if(offType == 1){
                        0
                    }//Else change status to what is persisted in the emergency API
                    else {
                        STWEmergencyApi.getEmergencyMessageState()

                    }

                currentUIState.emergencyState = newStatus
            }
            else -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        TAG,
                        "handleEmergencyAlertEvents"
                    ), EVENT, "unhandled event"
                )
            }
        }
        // The state is copied after the in-place edits, and the flow and uiState both end on that
        // same new object.
        val newUIState = currentUIState.copy()
        // force to refresh UI State
        mutableUiState.value = newUIState
        uiState = newUIState
    }


}
