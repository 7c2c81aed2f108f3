/*
 * Waits a configured countdown, then hides the keyboard and opens the send-emergency-alert screen
 * from the builder's activity. launchIn runs this in a caller-given scope, so cancelling the
 * returned Job during the wait keeps the screen from opening.
 */
package app.emergency

import kotlinx.coroutines.launch
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import android.util.Pair
import app.util.CommonUtil
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import emergency2.SendEmergencyAlertActivityLauncher
import kotlinx.coroutines.delay

class AlertActivityLauncher(private val builder: EmergencyCallButtonBuilderImpl) {
    suspend fun launchAlert() {
        // The integer resource is read as seconds and scaled to milliseconds, so a value of 3
        // waits 3000 ms.
        delay(
            builder.activity.resources.getInteger(R.integer.send_emergency_alert_countdown_delay).toLong() * 1000
        )
        CommonUtil.hideKeyboard(builder.activity)
        STWLoggerHelper.LOGGER.d(
            Pair.create("EmergencyCallButtonBuilderImpl", "startEmergencyAlert"),
            "EMERGENCY",
            "start SendEmergencyAlert Activity "
        )
        SendEmergencyAlertActivityLauncher.start(builder.activity)
    }

    /** Runs [launchAlert] in [scope] (the Java builder starts it so). */
    fun launchIn(scope: CoroutineScope): Job = scope.launch { launchAlert() }
}
