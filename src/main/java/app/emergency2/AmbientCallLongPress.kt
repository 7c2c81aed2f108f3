/*
 * Suspends for the system long-press timeout plus the button's longPressDelay, then logs the long
 * click and reports DisabledEmergencyState to the button's action callback, if one is set.
 */
package app.emergency2

import app.emergency.state.DisabledEmergencyState
import android.util.Pair
import android.view.ViewConfiguration
import com.dormeren.smartms.emergency.view.EmergencyAmbientListeningCallButton
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.delay

/**
 * Extension to emulate the long click of EmergencyAmbientListeningCallButton in a delayed way
 */
internal suspend fun EmergencyAmbientListeningCallButton.AmbientCallLongPress() {
    // Cancelling the calling coroutine during this delay keeps the callback from firing.
    delay(ViewConfiguration.getLongPressTimeout() + longPressDelay)

    STWLoggerHelper.LOGGER.d(Pair.create("EmergencyAmbientListeningCallButton", "actionDown"), "VOIP", "performLongClick")
    onEmergencyUIAction?.invoke(DisabledEmergencyState.INSTANCE)
}
