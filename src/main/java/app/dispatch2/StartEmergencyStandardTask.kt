/*
 * After startEmergencyStandardDelay milliseconds, logs twice, stops the sliding animation and then
 * shows the emergency options through initEmergencyViews. Cancelling the coroutine during the
 * delay skips all of these steps.
 */
package app.dispatch2

import android.util.Pair
import com.dormeren.smartms.emergency.activity.SendEmergencyAlertActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.delay

suspend fun SendEmergencyAlertActivity.startEmergencyStandardTask(startEmergencyStandardDelay: Long) {
    delay(startEmergencyStandardDelay)
    STWLoggerHelper.LOGGER.d(
        Pair.create("SendEmergencyAlertActivity", "handleEmergencyStandardForCustomDevices"),
        "EMERGENCY",
        "Stop animation and display emergency options"
    )
    STWLoggerHelper.LOGGER.d(
        Pair.create("SendEmergencyAlertActivity", "startEmergencyStandardForCustomDevices"),
        "EMERGENCY",
        "init start emergency standard for custom devices, stop the sliding animation and display the emergency options"
    )
    // stopSliding runs before initEmergencyViews, matching the order the log message gives.
    stopSliding()
    initEmergencyViews()
}
