package app.voip.click

import android.view.View
import android.widget.Toast
import app.voip.state.OtherCallsState
import com.dormeren.smartms.ui.activity.WaitingVoipSessionActivity

/**
 * The waiting-call screen's dimmed accept button while other calls are ongoing (DispatchingClickListener kind 2, split out):
 * a tap shows one toast per kind of ongoing call.
 */
class OtherCallsWarningClickListener(
    private val ongoingCalls: OtherCallsState,
    private val activity: WaitingVoipSessionActivity,
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The three checks are independent ifs, not else-ifs, so more than one toast is
        // shown if more than one flag is set, and none if all are false.
        if (ongoingCalls.audio) Toast.makeText(activity, 2132019374, Toast.LENGTH_SHORT).show()
        if (ongoingCalls.video) Toast.makeText(activity, 2132019376, Toast.LENGTH_SHORT).show()
        if (ongoingCalls.cellularCall) Toast.makeText(activity, 2132019375, Toast.LENGTH_SHORT).show()
    }
}
