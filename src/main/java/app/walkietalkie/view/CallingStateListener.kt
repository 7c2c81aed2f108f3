/*
 * Turns call-state callbacks into status-view updates on the walkie-talkie view while it is in the
 * calling state. Each callback first writes an info log under the PTT_CALL tag and then calls one
 * status-view method. Connected and reconnected states are shown separately.
 */
package app.walkietalkie.view

import android.util.Pair
import calling.ui.CallStateListener
import com.dormeren.smartms.call.features.walkietalkie.view.VoIPWalkiesTalkieView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

internal class CallingStateListener(private val view: VoIPWalkiesTalkieView) : CallStateListener {

    override fun onConnected() {
        STWLoggerHelper.LOGGER.i(
            Pair.create<String, String>("VoIPWalkiesTalkieView", "setViewInCalling"),
            "PTT_CALL",
            "calling state in onConnected"
        )
        view.binding.statusView.showConnected()
    }

    override fun onParticipantConnected(participantName: String) {
        STWLoggerHelper.LOGGER.i(
            Pair.create<String, String>("VoIPWalkiesTalkieView", "setViewInCalling"),
            "PTT_CALL",
            "calling state in onParticipantConnected"
        )
        // A participant joining is shown exactly like the call itself connecting.
        view.binding.statusView.showConnected()
    }

    override fun onReconnected() {
        STWLoggerHelper.LOGGER.i(
            Pair.create<String, String>("VoIPWalkiesTalkieView", "setViewInCalling"),
            "PTT_CALL",
            "calling state in onReconnected"
        )
        view.binding.statusView.showReconnected()
    }

    override fun onParticipantReconnecting(participantName: String?) {
        STWLoggerHelper.LOGGER.i(
            Pair.create<String, String>("VoIPWalkiesTalkieView", "setViewInCalling"),
            "PTT_CALL",
            "calling state in onParticipantReconnecting"
        )
        // The participant name may be null and is handed on unchanged, so the status view must
        // accept a missing name.
        view.binding.statusView.showReconnecting(participantName)
    }
}
