/*
 * Turns call-state callbacks into status-view updates while the walkie-talkie view is in a call,
 * and also handles hold and resume. On hold it shows the on-hold text at once and stores that same
 * action as the view's pendingAction and as the event handler's onIdle. On resume it replays
 * whatever pendingAction then holds.
 */
package app.walkietalkie.view

import android.util.Pair
import calling.ui.CallStateCallback
import calling.ui.CallStateListener
import com.dormeren.smartms.call.features.walkietalkie.view.VoIPWalkiesTalkieView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

internal class InCallStateListener(private val view: VoIPWalkiesTalkieView) : CallStateCallback, CallStateListener {

    override fun onConnected() {
        STWLoggerHelper.LOGGER.i(
            Pair.create<String, String>("VoIPWalkiesTalkieView", "setViewInInCall"),
            "PTT_CALL",
            "inCall state in onConnected"
        )
        view.binding.statusView.showConnected()
    }

    override fun onParticipantConnected(participantName: String) {
        STWLoggerHelper.LOGGER.i(
            Pair.create<String, String>("VoIPWalkiesTalkieView", "setViewInInCall"),
            "PTT_CALL",
            "inCall state in onParticipantConnected"
        )
        view.binding.statusView.showConnected()
    }

    override fun onReconnected() {
        STWLoggerHelper.LOGGER.i(
            Pair.create<String, String>("VoIPWalkiesTalkieView", "setViewInInCall"),
            "PTT_CALL",
            "inCall state in onReconnected"
        )
        view.binding.statusView.showReconnected()
    }

    override fun onParticipantReconnecting(participantName: String?) {
        STWLoggerHelper.LOGGER.i(
            Pair.create<String, String>("VoIPWalkiesTalkieView", "setViewInInCall"),
            "PTT_CALL",
            "inCall state in onParticipantReconnecting"
        )
        view.binding.statusView.showReconnecting(participantName)
    }

    override fun onResume() {
        STWLoggerHelper.LOGGER.i(
            Pair.create<String, String>("VoIPWalkiesTalkieView", "setViewInInCall"),
            "PTT_CALL",
            "inCall state in onResume"
        )
        // pendingAction is a mutable view property; when nothing was stored, resume does nothing.
        if (view.pendingAction != null) {
            view.pendingAction?.invoke()
        }
    }

    override fun onHold() {
        STWLoggerHelper.LOGGER.i(
            Pair.create<String, String>("VoIPWalkiesTalkieView", "setViewInInCall"),
            "PTT_CALL",
            "inCall state in onHold"
        )
        // Action code 2 reaches the else branch of WalkieTalkieStateAction, which sets the on-hold
        // title and clears the subtitle.
        val eventAction = WalkieTalkieStateAction(view, 2)
        eventAction.invoke()
        // Because this is not cleared here, a later onResume shows the on-hold text again.
        view.pendingAction = eventAction
        // If eventHandler is null, this assignment is skipped.
        view.eventHandler?.onIdle = eventAction
    }
}
