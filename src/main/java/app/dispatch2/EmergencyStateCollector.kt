package app.dispatch2

import com.dormeren.smartms.emergency.activity.ReceiveEmergencyAlertActivity

/** Collects the alert state of receiveEmergencyViewModel into an EmergencyAlertObserver. */
class EmergencyStateCollector(private val activity: ReceiveEmergencyAlertActivity) {
    /**
     * Suspends while collecting; every alert state emission is handed to EmergencyAlertObserver
     * for this activity.
     */
    suspend fun collect() {
        activity.receiveEmergencyViewModel.state
            .collect(EmergencyAlertObserver(activity))
    }
}
