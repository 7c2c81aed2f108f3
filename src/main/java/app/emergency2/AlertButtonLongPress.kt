package app.emergency2

import app.emergency.state.ArmedEmergencyState
import app.emergency.state.EmergencyCustomAlertState
import android.util.Pair
import android.view.ViewConfiguration
import com.dormeren.smartms.emergency.view.EmergencyAlertButton
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.delay

/**
 * Emulates the long click of EmergencyAlertButton: after the long-press timeout the button
 * slides for the custom alert delay, then reports [ArmedEmergencyState].
 */
internal suspend fun EmergencyAlertButton.AlertButtonLongPress(customAlertState: EmergencyCustomAlertState) {
    // Nothing changes on the button until the platform long-press timeout has passed.
    delay(ViewConfiguration.getLongPressTimeout().toLong())

    setAlertButtonState(3)
    startSliding(customAlertState.customDelay)

    // The armed state is reported only after the slide has run for the full custom alert delay,
    // once the button state is set.
    delay(customAlertState.customDelay)

    STWLoggerHelper.LOGGER.d(Pair.create("EmergencyAlertButton", "actionDown"), "EMERGENCY", "performLongClick onTouch")
    setAlertButtonState(1)
    onEmergencyUIAction?.invoke(ArmedEmergencyState.INSTANCE)
}
