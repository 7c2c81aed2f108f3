/*
 * Once animationDuration milliseconds pass, disables the emergency views, logs the timeout and
 * passes EmergencyDelayState(1) to the view model. This is the same state the level 0 button in
 * SendEmergencyClickListener sends.
 */
package app.dispatch2

import android.util.Pair
import app.emergency.state.EmergencyDelayState
import com.dormeren.smartms.emergency.activity.SendEmergencyAlertActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.delay

suspend fun SendEmergencyAlertActivity.emergencyTimeoutTask(animationDuration: Long) {
    delay(animationDuration)
    disableEmergencyViews()
    STWLoggerHelper.LOGGER.d(
        Pair.create("SendEmergencyAlertActivity", "initStandardEvent"),
        "EMERGENCY",
        "Timeout for emergency alert"
    )
    viewModel.handleEmergencyButtonAction(
        EmergencyDelayState(1)
    )
}
