/*
 * Logs each callback with the in-call tag and applies it to the conference view. It handles the
 * same participant and connection events as the calling and ringing listeners and adds onHold and
 * onResume.
 */
package voip.conference.state

import android.util.Pair
import com.dormeren.smartms.call.features.conferencecall.view.VoIPConferenceCallView
import com.dormeren.smartms.call.features.view.VoipCallInfoTextView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import calling.ui.CallStateCallback
import calling.ui.CallStateListener

// Updates the conference call view while the call is established
internal class InCallStateListener(val view: VoIPConferenceCallView) : CallStateCallback,
    CallStateListener {

    override fun onParticipantReconnecting(participantName: String?) {
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "VoIPConferenceCallView",
                "setViewInInCall"
            ), "CONFERENCE_CALL", "inCall state in onParticipantReconnecting"
        )
        // A null participantName is forwarded unchanged.
        view.binding.calleeNameView.showReconnectingWithName(
            participantName
        )
    }

    override fun onParticipantConnected(participantName: String) {
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "VoIPConferenceCallView",
                "setViewInInCall"
            ), "CONFERENCE_CALL", "inCall state in onParticipantConnected"
        )
        // Replaces the reconnecting text with the name view's default info.
        view.binding.calleeNameView.showDefaultInfo()
    }

    override fun onHold() {
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "VoIPConferenceCallView",
                "setViewInInCall"
            ), "CONFERENCE_CALL", "inCall state in onHold"
        )
        // While on hold, the timer area shows a string read by raw resource id through the view's
        // context, with null as the second argument.
        view.showTimerTextOnCallingView(view.context.getString(2132019468), null)
    }

    override fun onReconnected() {
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "VoIPConferenceCallView",
                "setViewInInCall"
            ), "CONFERENCE_CALL", "inCall state in onReconnected"
        )
        // Paired with hideAutoReco in onConnected.
        view.showAutoReco()
    }

    override fun onConnected() {
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "VoIPConferenceCallView",
                "setViewInInCall"
            ), "CONFERENCE_CALL", "inCall state in onConnected"
        )
        // Reverses showAutoReco from onReconnected.
        view.hideAutoReco()
    }

    /**
     * Only logs; the view is left as it is on resume.
     */
    override fun onResume() {
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "VoIPConferenceCallView",
                "setViewInInCall"
            ), "CONFERENCE_CALL", "inCall state in onResume"
        )
    }
}
