package app.dispatch2

import com.dormeren.smartms.emergency.activity.SendEmergencyAlertActivity

/**
 * Never returns on its own; runs until the collecting coroutine is cancelled.
 */
suspend fun SendEmergencyAlertActivity.emergencyEventCollector() {
    viewModel.mutableUiState.collect { action ->
        when (action) {
            EmergencyActionEvents.Cancel -> cancelAutoAlert()
            EmergencyActionEvents.Finish -> finishIfAlive()
            EmergencyActionEvents.Init -> initViews(emergency)
            EmergencyActionEvents.Stop -> stopSliding()
            // Start needs no view work here.
            EmergencyActionEvents.Start -> Unit
        }
    }
}
