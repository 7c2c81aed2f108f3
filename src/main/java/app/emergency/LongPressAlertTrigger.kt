/*
 * After waiting for a long press, arms the emergency by sending ArmedEmergencyState to the view
 * model's action handler. launchIn starts this in a given scope and returns the Job, so cancelling
 * it before both waits end keeps the alert from arming.
 */
package app.emergency

import kotlinx.coroutines.launch
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import android.util.Pair
import android.view.ViewConfiguration
import app.emergency.state.ArmedEmergencyState
import app.emergency.state.EmergencyCustomAlertState
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.delay

class LongPressAlertTrigger(
    private val emergencyCallButton: EmergencyCustomAlertState,
    private val emergencyCallButtonBuilderImpl: EmergencyCallButtonBuilderImpl
) {
    suspend fun trigger() {
        // The system long-press timeout runs first and customDelay is added after it, so arming
        // waits for their sum.
        delay(ViewConfiguration.getLongPressTimeout().toLong())
        delay(emergencyCallButton.customDelay)
        STWLoggerHelper.LOGGER.d(
            Pair.create("EmergencyCallButtonBuilderImpl", "startEmergencyAlert"),
            "EMERGENCY",
            "performLongClick onTouch"
        )
        emergencyCallButtonBuilderImpl.emergencyViewModel.apply {
            onEmergencyAction(ArmedEmergencyState.INSTANCE)
        }
    }

    /** Runs [trigger] in [scope] (the Java builder starts it so). */
    fun launchIn(scope: CoroutineScope): Job = scope.launch { trigger() }
}
