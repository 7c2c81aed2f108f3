/*
 * Sets the hold and back buttons of the live call view as connection events arrive while the call
 * is ringing, logging each event first. The two buttons always change together: participant
 * connected and reconnected disable both, while participant reconnecting and connected enable
 * both.
 */
package livecall

import android.util.Pair
import calling.ui.CallStateListener
import com.dormeren.smartms.call.features.livecall.view.VoIPLiveCallView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/**
 * Used by [VoIPLiveCallView] to set call view buttons states
 *
 */
class RingingStateListener(val view: VoIPLiveCallView) : CallStateListener {
    override fun onParticipantConnected(participantName: String) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "setViewInRinging"), "AUDIO_LIVE_CALL", "ringing state in onParticipantConnected")
        view.binding.holdButton.isEnabled = false
        view.binding.backButton.isEnabled = false
    }

    override fun onParticipantReconnecting(participantName: String?) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "setViewInRinging"), "AUDIO_LIVE_CALL", "ringing state in onParticipantReconnecting")
        // Unlike the calling and in-call listeners, this one resets caller views when a
        // participant is reconnecting rather than when a participant connects.
        view.resetCallerViews()
        view.binding.holdButton.isEnabled = true
        view.binding.backButton.isEnabled = true
    }

    override fun onReconnected() {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "setViewInRinging"), "AUDIO_LIVE_CALL", "ringing state in onConnected")
        // onConnected calls hideReconnectView and re-enables both buttons, which undoes this step.
        view.showReconnecting()
        view.binding.holdButton.isEnabled = false
        view.binding.backButton.isEnabled = false
    }

    override fun onConnected() {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "setViewInRinging"), "AUDIO_LIVE_CALL", "ringing state in onConnected")
        view.hideReconnectView()
        view.binding.holdButton.isEnabled = true
        view.binding.backButton.isEnabled = true
    }
}
