/*
 * Maps connection events reported through CallStateListener onto the live call view while the call
 * is in its calling phase. Each callback writes one info log line and then makes one call on the
 * held view. No state is kept here, so the view alone holds what is shown.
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
class CallingStateListener(val view: VoIPLiveCallView): CallStateListener {
    override fun onParticipantConnected(participantName: String) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "setViewInCalling"), "AUDIO_LIVE_CALL", "calling state in onParticipantConnected")
        view.resetCallerViews()
    }

    override fun onParticipantReconnecting(participantName: String?) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "setViewInCalling"), "AUDIO_LIVE_CALL", "calling state in onParticipantReconnecting")
        // A null participant name is replaced before the call, so the view method always receives
        // a non-null String.
        view.setViewOnParticipantReconnecting(participantName ?: "")
    }

    override fun onReconnected() {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "setViewInCalling"), "AUDIO_LIVE_CALL", "calling state in onReconnected")
        view.showReconnecting()
    }

    override fun onConnected() {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipLiveCallView", "setViewInCalling"), "AUDIO_LIVE_CALL", "calling state in onConnected")
        view.hideReconnectView()
    }
}
