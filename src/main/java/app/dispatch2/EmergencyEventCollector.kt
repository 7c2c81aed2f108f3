package app.dispatch2

import com.dormeren.smartms.emergency.activity.SendEmergencyAlertActivity

/**
 * Never returns on its own; runs until the collecting coroutine is cancelled.
 */
suspend fun SendEmergencyAlertActivity.emergencyEventCollector() {
    // Each emergency state is applied by the screen's state collector (UiStateCollector kind 1):
    // an ongoing alert cancels the auto alert, the OFF state closes the screen, standard and custom
    // states set the screen up.
    viewModel.mutableUiState.collect(SendEmergencyStateCollector(this))
}
