package broadcaststate

import android.util.Pair
import calling.ui.CallStateCallback
import com.dormeren.smartms.call.features.broadcast.view.VoIPBroadcastView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/**
 * In-call state of the broadcast call view (returned by VoIPBroadcastView.setViewInInCall): the
 * hold, resume and connection changes of the session are shown on the view's call status line, as
 * the channel call's in-call listener does. While connected the status line is left to the floor
 * events (setPushButtonState), so resuming and connecting only bring back its default text.
 */
class BroadcastInCallState(val view: VoIPBroadcastView) : CallStateCallback {

    override fun onHold() {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPBroadcastView", "setViewInInCall"), "BROADCAST_CALL", "inCall state in onHold")
        view.binding.callStatus.updateMessageInfo(view.context.getString(2132019467))
    }

    override fun onResume() {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPBroadcastView", "setViewInInCall"), "BROADCAST_CALL", "inCall state in onResume")
        view.binding.callStatus.showDefaultInfo()
    }

    override fun onConnected() {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPBroadcastView", "setViewInInCall"), "BROADCAST_CALL", "inCall state in onConnected")
        view.binding.callStatus.showDefaultInfo()
    }

    override fun onReconnected() {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPBroadcastView", "setViewInInCall"), "BROADCAST_CALL", "inCall state in onReconnected")
        view.binding.callStatus.showReconnecting()
    }
}
