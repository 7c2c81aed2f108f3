/*
 * Starts the arrow slide animation when none is attached, waits blinkIntervalInMillis, which is
 * also the animation's duration, then logs the long click and reports ActiveEmergencyState.
 */
package app.emergency2

import app.emergency.state.ActiveEmergencyState
import android.util.Pair
import android.view.animation.AnimationUtils
import com.dormeren.smartms.emergency.view.EmergencyCallButton
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.delay

/**
 * Extension to emulate the long click of EmergencyCallButton in a delayed way
 */
internal suspend fun EmergencyCallButton.CallButtonSlideTask() {
    // An arrow that already has an animation keeps it; the wait below runs either way.
    if (arrowBackground?.animation == null) {
        STWLoggerHelper.LOGGER.d(Pair.create("EmergencyCallButton", "startSliding"), "VOIP", "startSliding")
        // slide animation resource
        val slideAnimation =
            AnimationUtils.loadAnimation(context, 2130772061)
        slideAnimation.duration = blinkIntervalInMillis
        arrowBackground?.startAnimation(slideAnimation)
    }

    delay(blinkIntervalInMillis)

    STWLoggerHelper.LOGGER.d(Pair.create("EmergencyCallButton", "actionDown"), "VOIP", "performLongClick")
    onEmergencyUIAction?.invoke(ActiveEmergencyState.INSTANCE)
}
