/*
 * Runs one step of the call button's visual sequence on the button: mode 0 reveals the arrow
 * background, mode 1 creates and starts the blinking animation and then posts a mode 2 task, and
 * mode 2 applies the basic view action.
 */
package app.emergency2

import android.util.Pair
import android.view.View
import app.callforwarding.BlinkingAnimation
import com.dormeren.smartms.emergency.view.EmergencyCallButton
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/**
 * Runnable posted on EmergencyCallButton: shows the arrow background, starts the blinking
 * animation that makes the button more visible, or applies the basic view action.
 */
class CallButtonBlinkTask(
    private val button: EmergencyCallButton,
    private val mode: Int, // 0: show arrow, 1: start blinking, otherwise: basic view action
) : Runnable {

    override fun run() {
        with(button) {
            if (mode == 0) {
                arrowBackground?.visibility = View.VISIBLE
            } else if (mode == 1) {
                val button = alertBtn
                val text = alertTitle
                val icon = alertIcon
                val shape = alertBgShape
                // The animation is created once, only while the button is visible and all four
                // views exist; otherwise the field stays null and starting is skipped.
                if (emergencyBlinkingAnimation == null &&
                    visibility == View.VISIBLE && button != null && text != null && icon != null && shape != null
                ) {
                    emergencyBlinkingAnimation =
                        BlinkingAnimation(context, button, text, icon, shape)
                }

                STWLoggerHelper.LOGGER.d(Pair.create("EmergencyCallButton", "startBlinking"), "VOIP", "startBlinking")
                // An animator that is already running is not restarted.
                if (emergencyBlinkingAnimation != null &&
                    emergencyBlinkingAnimation?.animator?.isRunning != true
                ) {
                    emergencyBlinkingAnimation?.animator?.start()
                }
                // Posting runs the basic view action in a later pass of the message queue, after
                // this step has finished.
                post(CallButtonBlinkTask(button = this, mode = 2))
            } else {
                EmergencyCallButton.setBasicViewAction(this)
            }
        }
    }
}
