/*
 * Maps four call-state callbacks onto the reconnect views of a VoIPVideoCallView. Each callback
 * logs under VIDEO_CALL and then makes exactly one call on the view.
 */
package app.ui.click

import android.util.Pair
import com.dormeren.smartms.call.features.videocall.view.VoIPVideoCallView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import calling.ui.CallStateListener

class RingingViewListener(
    private val callView: VoIPVideoCallView
) : CallStateListener {

    override fun onConnected() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPVideoCallView", "onConnected"),
            "VIDEO_CALL",
            "transfer view to connected for ringing view "
        )
        // onConnected hides the full reconnect view, whereas onParticipantConnected below hides
        // only the overlay.
        callView.hideAutoReconnectView()
    }

    override fun onParticipantConnected(participantName: String) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPVideoCallView", "onParticipantConnected"),
            "VIDEO_CALL",
            "transfer view to onParticipantConnected for ringing view "
        )
        callView.hideAutoReconnectOverlay()
    }

    override fun onParticipantReconnecting(participantName: String?) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPVideoCallView", "onParticipantReconnecting"),
            "VIDEO_CALL",
            "transfer view to onParticipantReconnecting for ringing view "
        )
        // Unlike the calling and in-call listeners, reconnecting here leaves the secondary
        // layout's visibility untouched and only shows the reconnecting state.
        callView.showAutoReconnectingState()
    }

    override fun onReconnected() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPVideoCallView", "onReconnected"),
            "VIDEO_CALL",
            "transfer view to Reconnected for ringing view "
        )
        callView.showAutoReconnectWithLabels()
    }
}
