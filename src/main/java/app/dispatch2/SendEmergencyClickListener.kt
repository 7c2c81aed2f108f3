/*
 * Handles a click on the send screen's option or cancel button, chosen by the level given at
 * construction. Levels 0, 1 and 2 log the click, cancel the auto alert, pass EmergencyDelayState
 * 1, 2 or 3 to the view model and finish the activity. Any other level logs a cancel, disables the
 * emergency views and finishes without sending a state.
 */
package app.dispatch2

import android.util.Pair
import android.view.View
import app.emergency.state.EmergencyDelayState
import com.dormeren.smartms.emergency.activity.SendEmergencyAlertActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class SendEmergencyClickListener(
    private val sendActivity: SendEmergencyAlertActivity,
    private val level: Int,
) :
    View.OnClickListener {
    override fun onClick(view: View) {
        // The state number is always level plus one, so level 1 sends EmergencyDelayState(2) and
        // level 2 sends EmergencyDelayState(3).
        when (level) {
            0 -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("SendEmergencyAlertActivity", "initStandardEvent"),
                    "EMERGENCY",
                    "on critical emergency button clicked"
                )
                // Each chosen level cancels the auto alert before sending its state, the same
                // order used for levels 1 and 2 below.
                sendActivity.cancelAutoAlert()
                sendActivity.viewModel.handleEmergencyButtonAction(
                    EmergencyDelayState(
                        1
                    )
                )
                // finishIfAlive ends the screen only after the state has been handed to the view
                // model.
                sendActivity.finishIfAlive()
            }

            1 -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("SendEmergencyAlertActivity", "initStandardEvent"),
                    "EMERGENCY",
                    "on severe emergency button clicked"
                )
                sendActivity.apply {
                    cancelAutoAlert()
                    viewModel.handleEmergencyButtonAction(
                        EmergencyDelayState(
                            2
                        )
                    )
                    finishIfAlive()
                }
            }

            2 -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("SendEmergencyAlertActivity", "initStandardEvent"),
                    "EMERGENCY",
                    "on urgent emergency button clicked"
                )
                sendActivity.apply {
                    cancelAutoAlert()
                    viewModel.handleEmergencyButtonAction(
                        EmergencyDelayState(
                            3
                        )
                    )
                    finishIfAlive()
                }
            }

            else -> {
                // cancel action
                STWLoggerHelper.LOGGER.d(
                    Pair.create("SendEmergencyAlertActivity", "initStandardEvent"),
                    "EMERGENCY",
                    "on cancel button clicked"
                )
                // The cancel path sends no state to the view model and does not call
                // cancelAutoAlert.
                sendActivity.apply {
                    disableEmergencyViews()
                    finishIfAlive()
                }
            }
        }
    }
}
