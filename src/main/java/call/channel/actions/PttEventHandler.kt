/*
 * Applies a push-to-talk floor signal to the call view's info text when invoked. Mode tells which
 * kind of signal was passed: 0 for granted, 1 for idle, anything else for release. The mode must
 * match the signal's real type, because each branch casts pttUiEvents and throws otherwise.
 */
package call.channel.actions

import com.dormeren.smartms.call.features.channel.view.VoIPChannelCallView
import com.dormeren.smartms.call.features.view.VoipCallInfoTextView
import app.callstate.FloorGrantedPttState
import app.callstate.FloorIdlePttState
import app.callstate.FloorReleasePttState
import app.callstate.Signal

class PttEventHandler(
    val pttUiEvents: Signal,
    val callView: VoIPChannelCallView,
    val mode: Int
) : () -> Unit {
    override fun invoke() {
        with(callView) {
            when (mode) {
                0 -> {
                    val event = pttUiEvents as FloorGrantedPttState
                    // Only an explicit false shows the first message; null and true both fall to
                    // the action-mode help, and nothing is shown if pttActionMode is also null.
                    if (null != event.isRevoked && !event.isRevoked!!) {
                        (binding.callInfoText as VoipCallInfoTextView).updateMessageInfo(context.getString(2132019517))
                    } else {
                        event.pttActionMode?.let {
                            // Action mode 2 picks one help string, and any other value picks the
                            // other.
                            val actionHelp = if (it == 2) {
                                callView.context.getString(2132019493)
                            } else {
                                callView.context.getString(2132019492)
                            }
                            (binding.callInfoText as VoipCallInfoTextView).updateMessageInfo(actionHelp)
                        }
                    }
                }
                1 -> {
                    val event = pttUiEvents as FloorIdlePttState
                    event.pttActionMode?.let {
                        // The emergency prefix is a resource string plus a trailing space, or null
                        // when the floor is not an emergency.
                        showFloorStatusText(
                            it,
                            event.isPrearrangedGroupDenyTransmission,
                            if (event.isEmergency) "${resources.getString(2132017610)} " else null
                        )
                    }
                }
                else -> {
                    val event = pttUiEvents as FloorReleasePttState
                    event.pttActionMode?.let {
                        showFloorStatusText(
                            it,
                            event.isPrearrangedGroupDenyTransmission,
                            if (event.isEmergency) "${resources.getString(2132017610)} " else null
                        )
                    }
                }
            }
        }
    }
}
