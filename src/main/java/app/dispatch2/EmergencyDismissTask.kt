/*
 * After dismissTime milliseconds, passes ArmedEmergencyState to the view model and then stops
 * sliding; cancelling the coroutine during the delay skips both.
 */
package app.dispatch2

import app.emergency.state.ArmedEmergencyState
import com.dormeren.smartms.emergency.activity.SendEmergencyAlertActivity
import kotlinx.coroutines.delay

suspend fun SendEmergencyAlertActivity.emergencyDismissTask(dismissTime: Long) {
    delay(dismissTime)
    viewModel.handleEmergencyButtonAction(ArmedEmergencyState.INSTANCE)
    stopSliding()
}
