/*
 * Renders each call state emitted to the waiting VoIP screen: every non-null state is logged, then
 * its branch rewrites the status text and, for some states, the icon, window background or
 * buttons. Branches only change what they touch, so earlier changes stay in place; for example,
 * the icon set while ringing is left as is after acceptance. Null emissions are skipped with no
 * logging and no UI change.
 */
package app.callbacks

import android.util.Pair
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import app.voip.CallType
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.ui.activity.WaitingVoipSessionActivity
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import kotlinx.coroutines.flow.FlowCollector

/**
 * Updates the waiting screen's status text, icon and colours for each emitted call state.
 */
class CallStatusUpdater(val activity: WaitingVoipSessionActivity) : FlowCollector<CallType?> {
    override suspend fun emit(value: CallType?) {
        if (value != null) {
            STWLoggerHelper.LOGGER.d(Pair.create("WaitingVoipSessionActivity", "stwCallType"), "VOIP", "call is $value")
        }
        when (value) {
            null -> {
            }
            CallType.TRYING -> {
                activity.binding.callStatusText.text = activity.getString(2132019427)
            }
            CallType.RINGING -> {
                activity.binding.callStatusText.text = activity.getString(2132019317)
                activity.binding.callStatusIcon.setImageResource(2131231709)
            }
            CallType.PENDING -> {
                // The current call must be an STWPTTCall here, or the cast throws. Broadcast calls
                // show the same text whether pending or on hold; only non-broadcast calls get a
                // text specific to the state.
                val call = activity.getCallViewModel().currentCall
                if ((call as STWPTTCall).isBroadcastCall) {
                    activity.binding.callStatusText.text = activity.getString(2132017311)
                } else {
                    activity.binding.callStatusText.text = activity.getString(2132019430)
                }
            }
            CallType.ACCEPTED -> {
                // Accepted and rejected both recolour the window background and the binding's
                // background view, each with its own pair of colour resources, before setting the
                // text.
                activity.window.setBackgroundDrawableResource(2131100316)
                val binding = activity.binding
                val color = ContextCompat.getColor(activity.applicationContext, 2131101180)
                (binding.backgroundView as View).setBackgroundColor(color)
                activity.binding.callStatusText.text = activity.getString(2132017610)
            }
            CallType.ON_HOLD -> {
                val call = activity.getCallViewModel().currentCall
                if ((call as STWPTTCall).isBroadcastCall) {
                    activity.binding.callStatusText.text = activity.getString(2132017311)
                } else {
                    activity.binding.callStatusText.text = activity.getString(2132019429)
                }
            }
            CallType.REJECTED -> {
                activity.window.setBackgroundDrawableResource(2131100314)
                val binding = activity.binding
                val color = ContextCompat.getColor(activity.applicationContext, 2131100312)
                (binding.backgroundView as View).setBackgroundColor(color)
                activity.binding.callStatusText.text = activity.getString(2132017596)
            }
            CallType.REGISTERING -> {
                activity.binding.callStatusText.text = activity.getString(2132019428)
            }
            CallType.REGISTRATION_FAILED -> {
                activity.binding.callStatusText.text = activity.getString(2132019353)
                // Registration failure and unregistration are the only states that also ask the
                // activity to recompute which buttons are visible.
                activity.updateButtonVisibility()
            }
            CallType.UNREGISTERED -> {
                activity.binding.callStatusText.text = activity.getString(2132019502)
                activity.updateButtonVisibility()
            }
        }
    }
}
