package app.picker

import android.util.Pair
import app.call5.CallManager
import app.hardware.SiyataDeviceHandler
import app.main.VoipSessionListener
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager

/**
 * Run on the main looper after VoipSessionListener.onSessionStopped: the device screen
 * (SiyataDeviceHandler) no longer shows the stopped session but the active PTT channel with the
 * given display event (1: "listening"); with no active channel the screen is cleared.
 */
class SessionStopTask(
    private val listener: VoipSessionListener,
    private val sessionType: Int,
    private val endCallStatus: Int,
    private val displayEvent: Int
) : Runnable {
    override fun run() {
        val activeChannel = CallManager.getCallWithId(VoipSessionManager.getInstance().activePttSessionId)
        STWLoggerHelper.LOGGER.d(
            Pair.create(listener.javaClass.simpleName, "onSessionStopped"), "VOIP",
            "session type $sessionType stopped ($endCallStatus): screen shows ${activeChannel?.sessionIdentifier}"
        )
        SiyataDeviceHandler.updateScreenDisplay(MainApplication.context, activeChannel, displayEvent)
    }
}
