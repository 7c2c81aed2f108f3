package app.voip5

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import audio.route.AudioOption
import com.dormeren.smartms.voip.call.Dtmf
import voip.viewmodel.BaseVoIPViewModel

/**
 * Handle [BaseVoIPViewModel] values and execute the proper actions
 */
class VoipValueCallback(@JvmField val activity: BaseVoipActivity, @JvmField val actionId: Int) : (Any?) -> Unit {
    /**
     * The value's type depends on actionId; a mismatched type throws ClassCastException.
     */
    override
    /**
     * Handle [BaseVoIPViewModel] values and execute the proper actions
     */
    fun invoke(value: Any?) {
        when (actionId) {
            // Expects a Boolean giving dialer keyboard visibility.
            0 -> {
                activity.dialerKeyboardVisible = value as Boolean
                return
            }

            1 -> {
                // Expects the dialer key ("0" to "9", "*", "#"); its DTMF code (the digit, 16 for
                // "*", 18 for "#", 24 otherwise, as the dialer of VoipCallView codes them) is
                // queued on the active call; ignored when there is no active call.
                val code = when (val key = value as String) {
                    "*" -> 16
                    "#" -> 18
                    else -> key.toIntOrNull()?.takeIf { it in 0..9 } ?: 24
                }
                activity.baseVoipViewModel.getActiveCall()?.call?.enqueueDtmf(Dtmf.fromValue(code))
                return
            }

            // Ids 2 to 4 all expect a Boolean and forward it unchanged to endCallIfNeeded.
            2 -> {
                activity.baseVoipViewModel.endCallIfNeeded(activity, value as Boolean)
                return
            }

            3 -> {
                activity.baseVoipViewModel.endCallIfNeeded(activity, value as Boolean)
                return
            }

            4 -> {
                activity.baseVoipViewModel.endCallIfNeeded(activity, value as Boolean)
                return
            }

            else -> {
                // Every other id expects an AudioOption and redirects audio output to it.
                val audioOption = value as AudioOption
                STWLoggerHelper.LOGGER.i(
                    Pair.create("BaseVoipActivity", "redirectAudioOutput"), "VOIP",
                    "audio: $audioOption"
                )
                activity.baseVoipViewModel.redirectAudioOutput(audioOption)
                return
            }
        }
    }
}
