/*
 * Logs each callback with the ringing tag and applies it to the conference view. It handles the
 * same four events as the calling-state listener, in the same way.
 */
package voip.conference.state

import android.util.Pair
import com.dormeren.smartms.call.features.conferencecall.view.VoIPConferenceCallView
import com.dormeren.smartms.call.features.view.VoipCallInfoTextView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import calling.ui.CallStateListener

// Updates the conference call view while the call is ringing
internal class RingingStateListener(val view: VoIPConferenceCallView) :
    CallStateListener {

    override fun onParticipantReconnecting(participantName: String?) {
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "VoIPConferenceCallView",
                "setViewInRinging"
            ), "CONFERENCE_CALL", "ringing state in onParticipantReconnecting"
        )
        // participantName may be null and is passed on as is.
        view.binding.calleeNameView.showReconnectingWithName(
            participantName
        )
    }

    /**
     * Resets the name view to its default info once the participant has connected.
     */
    override fun onParticipantConnected(participantName: String) {
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "VoIPConferenceCallView",
                "setViewInRinging"
            ), "CONFERENCE_CALL", "ringing state in onParticipantConnected"
        )
        (view.binding.calleeNameView as VoipCallInfoTextView).showDefaultInfo()
    }

    override fun onReconnected() {
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "VoIPConferenceCallView",
                "setViewInRinging"
            ), "CONFERENCE_CALL", "ringing state in onConnected"
        )
        // Shows the AutoReco state; onConnected hides it again.
        view.showAutoReco()
    }

    override fun onConnected() {
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "VoIPConferenceCallView",
                "setViewInRinging"
            ), "CONFERENCE_CALL", "ringing state in onConnected"
        )
        // Undoes showAutoReco from onReconnected.
        view.hideAutoReco()
    }
}
