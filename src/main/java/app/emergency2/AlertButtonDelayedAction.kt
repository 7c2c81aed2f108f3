package app.emergency2

import app.emergency.state.CancelledEmergencyState
import com.dormeren.smartms.emergency.view.EmergencyAlertButton
import kotlinx.coroutines.delay

/**
 * Waits for the custom alert delay of EmergencyAlertButton, then stops sliding and reports
 * [CancelledEmergencyState].
 */
internal suspend fun EmergencyAlertButton.AlertButtonDelayedAction() {
    // Cancellation is reported only after the whole custom alert delay has elapsed, and sliding is
    // stopped before it.
    delay(getEmergencyAlertCustomDelayCatS60())
    stopSliding()
    setAlertButtonState(3)
    onEmergencyUIAction?.invoke(CancelledEmergencyState.INSTANCE)
}
