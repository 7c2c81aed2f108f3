/*
 * Drives the live call view's buttons while a call is in progress, getting hold and resume through
 * CallStateCallback and connection changes through CallStateListener. Reconnect events disable the
 * camera, speaker and transfer buttons and dim the last two. onConnected restores all three and
 * full opacity, so the controls are usable again only once that callback follows.
 */
package livecall

import android.util.Pair
import calling.ui.CallStateCallback
import calling.ui.CallStateListener
import com.dormeren.smartms.call.features.livecall.view.VoIPLiveCallView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/**
 * Used by [VoIPLiveCallView] to set call view buttons states
 *
 */
class InCallStateListener(val view: VoIPLiveCallView, val resumeInCall: Boolean) : CallStateCallback, CallStateListener {
    override fun onHold() {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "setViewInInCall"), "AUDIO_LIVE_CALL", "inCall state in onHold")
        // Video is disabled on hold, and no method in this class enables it again.
        view.binding.videoButton.isEnabled = false
        view.setViewOnHold()
        view.setStatusText(this.view.context.getString(2132019464), null)
    }

    override fun onResume() {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "setViewInInCall"), "AUDIO_LIVE_CALL", "inCall state in onResume")
        view.setViewInOnResume(resumeInCall)
    }

    override fun onParticipantConnected(participantName: String) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "setViewInInCall"), "AUDIO_LIVE_CALL", "inCall state in onParticipantConnected")
        view.resetCallerViews()
        view.binding.cameraButton.isEnabled = true
    }

    override fun onParticipantReconnecting(participantName: String?) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "setViewInInCall"), "AUDIO_LIVE_CALL", "inCall state in onReconnected")
        view.setViewOnParticipantReconnecting(participantName ?: "")
        // The camera stays disabled until onParticipantConnected or onConnected turns it back on.
        view.binding.cameraButton.isEnabled = false
    }

    override fun onReconnected() {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "setViewInInCall"), "AUDIO_LIVE_CALL", "inCall state in onReconnected")
        view.showReconnecting()
        view.binding.cameraButton.isEnabled = false
        view.binding.speakerButton.isEnabled = false
        view.binding.transferButton.isEnabled = false
        // Alpha 0.3 dims the disabled speaker and transfer buttons, and onConnected sets both back
        // to 1.
        view.binding.speakerButton.setAlpha(0.3f)
        view.binding.transferButton.setAlpha(0.3f)
    }

    override fun onConnected() {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "setViewInInCall"), "AUDIO_LIVE_CALL", "inCall state in onConnected")
        view.hideReconnectView()
        view.binding.cameraButton.isEnabled = true
        view.binding.speakerButton.isEnabled = true
        view.binding.transferButton.isEnabled = true
        view.binding.speakerButton.setAlpha(1.toFloat())
        view.binding.transferButton.setAlpha(1.toFloat())
    }
}
