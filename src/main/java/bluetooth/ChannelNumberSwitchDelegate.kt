/*
 * Turns channel-switch broadcasts into next or previous switch events on a HardwareEventListener.
 * consume accepts only actions listed in the configured switch intent filters and reads the new
 * channel from the extra keyed by the switchPosition text. It ignores a repeat of the current
 * channel and may throttle by switchDeltaTime, then changeChannel picks the direction by comparing
 * with the remembered channel. currentChannel is the only state kept between calls.
 */
package bluetooth

import android.content.Context
import com.dormeren.smartms.lib.hardware.api.devices.HardwareEventListener
import com.dormeren.smartms.lib.hardware.api.devices.STWConfiguration
import com.dormeren.smartms.lib.hardware.logger.Logger
import com.dormeren.smartms.lib.template.serialization.ValidatingIntent
import delegates.BaseIntentDelegate
import java.io.InvalidClassException

private const val TAG = "ChannelNumberSwitchDelegate"
                class ChannelNumberSwitchDelegate(
                    private val configuration: STWConfiguration,
                    private val listener: HardwareEventListener?,
                ) : BaseIntentDelegate() {

    /**
     * -1 means no channel has been seen yet, and changeChannel treats it as a forward move.
     */
    private var currentChannel: Int = -1

    override fun consume(context: Context, action: String, intent: ValidatingIntent): Boolean {
        Logger.debug(TAG, "consume : $action")
        var consumed = false
        // A null switch configuration or filter list makes this comparison false, so the intent is
        // left unconsumed.
        if (configuration.switchParameters?.switchIntentFilters?.any { it == action } == true) {
            configuration.switchParameters?.let {
                if (it.switchPosition != null && intent.containsKey(it.switchPosition.toString())) {
                    var channelNumber = 0
                    try {
                        channelNumber = intent.getIntExtra(configuration.switchParameters?.switchPosition.toString(), 0)?: run {
                            0
                        }
                        Logger.debug(
                            TAG,
                            "new channel =  $channelNumber , current Channel = $currentChannel "
                        )

                        if (channelNumber == currentChannel) {
                            Logger.error(TAG, "Do not change current channel")
                        } else {
                            // Throttling applies only for a positive switchDeltaTime. A rejected
                            // intent returns false before currentChannel changes, and
                            // lastSwitchTime is stamped only when the switch goes ahead.
                            if (it.switchDeltaTime > 0) {
                                if (!isTimeToPerform(it.switchDeltaTime.toLong(), lastSwitchTime)) {
                                    return false
                                } else {
                                    lastSwitchTime = System.currentTimeMillis()
                                }
                            }
                            changeChannel(channelNumber)
                            consumed = true
                        }
                    } catch (e: InvalidClassException) {
                        Logger.error(
                            TAG,
                            "Error when trying to retrieve some extras from Intent!",
                            e
                        )
                    }
                }
            }
        }
        return consumed
    }

    private fun changeChannel(channelNumber: Int) {
        // Equal values never reach here because consume drops them. Example: current 3 and new 2
        // gives previous, while current 3 and new 5, or any first channel after -1, gives next.
        if (currentChannel != -1 && currentChannel >= channelNumber) {
            Logger.debug(TAG, "onPressPreviousSwitch")
            listener?.onPressPreviousSwitch()
        } else {
            Logger.debug(TAG, "onPressNextSwitch")
            listener?.onPressNextSwitch()
        }
        currentChannel = channelNumber
    }
}
