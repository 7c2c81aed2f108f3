/*
 * Logs each call-state callback under the calling tag and forwards it to the conference view.
 * Participant changes update the callee name view, while onReconnected and onConnected call
 * showAutoReco and hideAutoReco.
 */
package voip.conference.state

import android.util.Pair
import com.dormeren.smartms.call.features.conferencecall.view.VoIPConferenceCallView
import com.dormeren.smartms.call.features.view.VoipCallInfoTextView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import calling.ui.CallStateListener

// Updates the conference call view while the call is in the calling state
internal class CallingStateListener(val view: VoIPConferenceCallView) : CallStateListener {

    override fun onParticipantReconnecting(participantName: String?) {
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "VoIPConferenceCallView",
                "setViewInCalling"
            ), "CONFERENCE_CALL", "calling state in onParticipantReconnecting"
        )
        // participantName may be null and is passed on unchanged.
        view.binding.calleeNameView.showReconnectingWithName(
            participantName
        )
    }

    override fun onParticipantConnected(participantName: String) {
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "VoIPConferenceCallView",
                "setViewInCalling"
            ), "CONFERENCE_CALL", "calling state in onParticipantConnected"
        )
        // Once the participant is back, the name view returns to its default info, replacing the
        // reconnecting text.
        view.binding.calleeNameView.showDefaultInfo()
    }

    override fun onReconnected() {
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "VoIPConferenceCallView",
                "setViewInCalling"
            ), "CONFERENCE_CALL", "calling state in onReconnected"
        )
        // onReconnected shows the AutoReco state and onConnected below hides it, so the two calls
        // form a pair.
        view.showAutoReco()
    }

    override fun onConnected() {
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "VoIPConferenceCallView",
                "setViewInCalling"
            ), "CONFERENCE_CALL", "calling state in onConnected"
        )
        // Hides what onReconnected showed.
        view.hideAutoReco()
    }
}
