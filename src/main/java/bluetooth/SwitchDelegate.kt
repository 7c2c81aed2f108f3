/*
 * Turns intents whose action matches the configured next or previous switch action into listener
 * calls, optionally throttled by a minimum delay. consume returns true when it takes the action
 * and false when the action is unknown or a press is dropped by the throttle. Both directions
 * update and check the same lastSwitchTime, so a next press also delays a following previous
 * press.
 */
package bluetooth

import android.content.Context
import com.dormeren.smartms.lib.hardware.api.devices.HardwareEventListener
import com.dormeren.smartms.lib.hardware.api.devices.STWConfiguration
import com.dormeren.smartms.lib.hardware.logger.Logger
import com.dormeren.smartms.lib.template.serialization.ValidatingIntent

class SwitchDelegate(
    val configuration: STWConfiguration,
    val listener: HardwareEventListener?
) : delegates.BaseIntentDelegate() {
    override fun consume(context: Context, action: String, intent: ValidatingIntent): Boolean {
        Logger.debug("DefaultSwitchDelegate", "consume : $action")
        // With no switchParameters both comparisons fail, and the action is left unconsumed.
        if (action == configuration.switchParameters?.switchNext) {
            // A positive switchDeltaTime turns on throttling: the press reaches the listener only
            // if isTimeToPerform accepts the time since lastSwitchTime.
            if (configuration.switchParameters!!.switchDeltaTime > 0) {
                if (isTimeToPerform(configuration.switchParameters!!.switchDeltaTime.toLong(), lastSwitchTime)) {
                    lastSwitchTime = System.currentTimeMillis()
                    listener?.onPressNextSwitch()
                    return true
                }
                return false
            } else {
                // Without a delay every matching press reaches the listener and the method returns
                // true.
                listener?.onPressNextSwitch()
            }
        } else if (action == configuration.switchParameters?.switchPrevious) {
            if (configuration.switchParameters!!.switchDeltaTime > 0) {
                if (isTimeToPerform(configuration.switchParameters!!.switchDeltaTime.toLong(), lastSwitchTime)) {
                    lastSwitchTime = System.currentTimeMillis()
                    listener?.onPressPreviousSwitch()
                    return true
                }
                return false
            } else {
                listener?.onPressPreviousSwitch()
            }
        } else {
            return false
        }
        return true
    }
}
