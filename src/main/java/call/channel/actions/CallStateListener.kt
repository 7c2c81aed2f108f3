/*
 * Turns call-state callbacks into changes on a channel call view, and each callback first writes a
 * log line. Hold, reconnect and connect rewrite the info text directly, and resume runs the view's
 * floor callback. Participant events are queued on the view's presenter together with that same
 * floor callback. The class keeps no state beyond the view it was built with, so every callback
 * reads the view's current binding, presenter and callback.
 */
package call.channel.actions

import android.util.Pair
import calling.ui.CallStateCallback
import calling.ui.CallStateListener as CallStateObserver
import com.dormeren.smartms.call.features.channel.view.VoIPChannelCallView
import com.dormeren.smartms.call.features.view.VoipCallInfoTextView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import app.callstate.ParticipantConnected
import app.callstate.Rejected

class CallStateListener: CallStateCallback, CallStateObserver {

    val callView: VoIPChannelCallView


    constructor(callView: VoIPChannelCallView) {
        this.callView = callView
    }


    /**
     * callInfoText must be a VoipCallInfoTextView; each of the three text-updating callbacks casts
     * it and throws if the binding holds another type.
     */
    override fun onHold() {
        with(callView) {
            STWLoggerHelper.LOGGER.i(
                Pair.create(
                        "VoIPChannelCallView",
                        "setViewInInCall"
                ),
                "CHANNEL_CALL",
                "inCall state in onHold"
            )
            (binding.callInfoText as VoipCallInfoTextView).updateMessageInfo(context.getString(2132019467))
        }
    }

    override fun onReconnected() {
        with(callView) {
            STWLoggerHelper.LOGGER.i(
                Pair.create(
                        "VoIPChannelCallView",
                        "setViewInInCall"
                ),
                "CHANNEL_CALL",
                "inCall state in onReconnected"
            )
            (binding.callInfoText as VoipCallInfoTextView).showReconnecting()
        }
    }

    override fun onConnected() {
        with(callView) {
            STWLoggerHelper.LOGGER.i(
                Pair.create(
                        "VoIPChannelCallView",
                        "setViewInInCall"
                ),
                "CHANNEL_CALL",
                "inCall state in onConnected"
            )
            (binding.callInfoText as VoipCallInfoTextView).showDefaultInfo()
        }
    }

    override fun onResume() {
        with(callView) {
            STWLoggerHelper.LOGGER.i(
                    Pair.create(
                            "VoIPChannelCallView",
                            "setViewInInCall"
                    ),
                    "CHANNEL_CALL",
                    "inCall state in onResume"
            )
            // Nothing happens when the view has no floor callback set.
            floorCallback?.invoke()
        }
    }

    override fun onParticipantReconnecting(participantFullName: String?) {
        with(callView) {
            STWLoggerHelper.LOGGER.i(
                    Pair.create(
                            "VoIPChannelCallView",
                            "setViewInInCall"
                    ),
                    "CHANNEL_CALL",
                    "inCall state in onParticipantReconnecting"
            )
            // When presenter is null the event is dropped; otherwise a Rejected event carrying the
            // name, which may be null, is passed to enqueue along with the floor callback.
            presenter?.enqueue(
                Rejected(participantFullName),
                floorCallback
            )
        }
    }

    override fun onParticipantConnected(participantName: String) {
        with(callView) {
            STWLoggerHelper.LOGGER.i(
                    Pair.create(
                            "VoIPChannelCallView",
                            "setViewInInCall"
                    ),
                    "CHANNEL_CALL",
                    "inCall state in onParticipantConnected"
            )
            // Same path as reconnecting, but with a ParticipantConnected event and a name that
            // cannot be null.
            presenter?.enqueue(
                ParticipantConnected(participantName),
                floorCallback
            )
        }
    }

}
