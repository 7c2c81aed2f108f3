package app.dispatch2

import com.dormeren.smartms.emergency.activity.ReceiveEmergencyAlertActivity

/** Collects the UI state of receiveEmergencyViewModel into a UiStateCollector. */
class EmergencyAlertCollector(private val activity: ReceiveEmergencyAlertActivity) {
    /**
     * Suspends for as long as the state flow is collected; each UI state is passed to
     * UiStateCollector with mode 0.
     */
    suspend fun collect() {
        activity.receiveEmergencyViewModel.uiStateFlow
            .collect(ReceiveEmergencyAlertUiCollector(activity))
    }
}
