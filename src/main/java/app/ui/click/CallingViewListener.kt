/*
 * Turns call-state callbacks into updates on a VoIPVideoCallView's auto-reconnect views, and logs
 * each transition under the VIDEO_CALL tag before changing the view. The listener keeps no state
 * of its own. Every callback acts on the single view given at construction, so the callbacks can
 * arrive in any order.
 */
package app.ui.click

import android.util.Pair
import android.view.View
import com.dormeren.smartms.call.features.videocall.view.VoIPVideoCallView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import calling.ui.CallStateListener

class CallingViewListener(
    private val callView: VoIPVideoCallView
) : CallStateListener {

    override fun onConnected() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPVideoCallView", "onConnected"),
            "VIDEO_CALL",
            "transfer view to connected for calling view "
        )
        // onConnected hides the whole reconnect view, while onParticipantConnected below hides
        // only the overlay.
        callView.hideAutoReconnectView()
    }

    override fun onParticipantConnected(participantName: String) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPVideoCallView", "onParticipantConnected"),
            "VIDEO_CALL",
            "transfer view to onParticipantConnected for calling view "
        )
        callView.hideAutoReconnectOverlay()
    }

    override fun onParticipantReconnecting(participantName: String?) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPVideoCallView", "onParticipantReconnecting"),
            "VIDEO_CALL",
            "transfer view to onParticipantReconnecting for calling view "
        )
        callView.showAutoReconnectingState()
        // Reconnecting also hides the secondary layout, which the other callbacks leave alone.
        // INVISIBLE keeps the layout's space, so surrounding views do not shift. Nothing in this
        // listener makes the layout visible again.
        callView.binding.secondaryLayout.visibility = View.INVISIBLE
    }

    override fun onReconnected() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPVideoCallView", "onReconnected"),
            "VIDEO_CALL",
            "transfer view to ReConnect for calling view "
        )
        callView.showAutoReconnectWithLabels()
    }
}
