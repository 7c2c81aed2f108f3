/*
 * Turns call-state callbacks into status-view updates while the walkie-talkie view is in the
 * ringing state. Each callback writes an info log under the PTT_CALL tag before calling one
 * status-view method.
 */
package app.walkietalkie.view

import android.util.Pair
import calling.ui.CallStateListener
import app.walkietalkie.ui.WalkieTalkieSubView
import com.dormeren.smartms.call.features.walkietalkie.view.VoIPWalkiesTalkieView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

internal class RingingStateListener(private val view: VoIPWalkiesTalkieView) : WalkieTalkieSubView, CallStateListener {

    override fun onConnected() {
        STWLoggerHelper.LOGGER.i(
            Pair.create<String, String>("VoIPWalkiesTalkieView", "setViewInRinging"),
            "PTT_CALL",
            "ringing state in onConnected"
        )
        view.binding.statusView.showConnected()
    }

    override fun onParticipantConnected(participantName: String) {
        STWLoggerHelper.LOGGER.i(
            Pair.create<String, String>("VoIPWalkiesTalkieView", "setViewInRinging"),
            "PTT_CALL",
            "ringing state in onParticipantConnected"
        )
        // A participant joining while ringing is shown the same as the call connecting.
        view.binding.statusView.showConnected()
    }

    override fun onReconnected() {
        STWLoggerHelper.LOGGER.i(
            Pair.create<String, String>("VoIPWalkiesTalkieView", "setViewInRinging"),
            "PTT_CALL",
            "ringing state in onConnected"
        )
        // Reconnection has its own display, separate from the plain connected state.
        view.binding.statusView.showReconnected()
    }

    override fun onParticipantReconnecting(participantName: String?) {
        STWLoggerHelper.LOGGER.i(
            Pair.create<String, String>("VoIPWalkiesTalkieView", "setViewInRinging"),
            "PTT_CALL",
            "ringing state in onParticipantReconnecting"
        )
        // The possibly null participant name is passed straight to the status view.
        view.binding.statusView.showReconnecting(participantName)
    }
}
