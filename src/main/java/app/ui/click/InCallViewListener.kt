/*
 * Drives the in-call VoIPVideoCallView from call-state callbacks. Hold and resume change the
 * status text, the three-dot animation and the mute button, while the connection callbacks show or
 * hide the auto-reconnect views. Each handler logs under VIDEO_CALL before it touches the view.
 * The handlers share no state, so whatever state results lives in the view itself. For example,
 * the mute button stays disabled from onHold until onResume runs.
 */
package app.ui.click

import com.dormeren.smartms.R

import android.util.Pair
import android.view.View
import com.dormeren.smartms.call.features.videocall.view.VoIPVideoCallView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import calling.ui.CallStateCallback
import calling.ui.CallStateListener

class InCallViewListener(
    private val callView: VoIPVideoCallView
) : CallStateCallback, CallStateListener {

    override fun onHold() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPVideoCallView", "onHold"),
            "VIDEO_CALL",
            "transfer view to OnHold for InCall view "
        )
        val remoteHoldString = callView.context.getString(R.string.localizationhold_callOnHold)
        callView.setStatusText(remoteHoldString, null)
        callView.stopThreeDotAnimation()
        // Muting is blocked while the call is held, and onResume re-enables it, so these two
        // handlers must stay paired.
        callView.binding.muteButton.isEnabled = false
    }

    override fun onConnected() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPVideoCallView", "onConnected"),
            "VIDEO_CALL",
            "transfer view to onConnected for InCall view "
        )
        callView.hideAutoReconnectView()
        // Both connect paths refresh the switch-camera button after they clear the reconnect UI.
        callView.updateSwitchCameraVisibility()
    }

    override fun onParticipantConnected(participantName: String) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPVideoCallView", "onParticipantConnected"),
            "VIDEO_CALL",
            "transfer view to onParticipantConnected for InCall view "
        )
        callView.hideAutoReconnectOverlay()
        callView.updateSwitchCameraVisibility()
    }

    override fun onReconnected() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPVideoCallView", "onReconnected"),
            "VIDEO_CALL",
            "transfer view to onReconnected for InCall view "
        )
        callView.showAutoReconnectWithLabels()
        // onReconnected hides the secondary layout here as well, unlike the reconnected handler in
        // CallingViewListener. Nothing in this class makes the layout visible again.
        callView.binding.secondaryLayout.visibility = View.INVISIBLE
    }

    override fun onParticipantReconnecting(participantName: String?) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPVideoCallView", "onParticipantReconnecting"),
            "VIDEO_CALL",
            "transfer view to onParticipantReconnecting for InCall view "
        )
        callView.showAutoReconnectingState()
        callView.binding.secondaryLayout.visibility = View.INVISIBLE
    }

    override fun onResume() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoIPVideoCallView", "onResume"),
            "VIDEO_CALL",
            "transfer view to onResume for InCall view "
        )
        callView.startThreeDotAnimation()
        callView.binding.muteButton.isEnabled = true
    }
}
