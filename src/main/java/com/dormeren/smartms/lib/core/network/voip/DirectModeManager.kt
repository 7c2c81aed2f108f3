package com.dormeren.smartms.lib.core.network.voip

import android.content.Context
import android.net.wifi.WifiManager
import android.util.Pair
import app.kms.ControlTask
import app.voip2.CallManager
import com.dormeren.smartms.lib.core.api_ktx.call.events.DirectModeEvents
import com.dormeren.smartms.lib.core.api_ktx.call.events.DirectModeServiceState
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.voip.monp.UA

/**
 * Direct mode (off-network channels over Wi-Fi multicast, MONP): the MONP user agent that creates
 * the direct mode calls, the multicast lock they hold, and the calls started (stack internal id ->
 * session id). The activation state is the one activateDirectMode switches.
 */
object DirectModeManager {
    /** Off-network sessions: stack internal id of the call -> channel session id. */
    @JvmStatic
    val sessions = HashMap<String?, String?>()

    @JvmStatic
    var multicastLock: WifiManager.MulticastLock? = null
        private set

    private var ua: UA? = null

    @Volatile
    private var directModeActivated = false

    /** The MONP user agent; created by initiateDirectModeUA. */
    @JvmStatic
    val monpUa: UA
        get() = ua ?: UA().also { ua = it }

    @JvmStatic
    fun isDirectModeActivated(): Boolean = directModeActivated

    /** Creates the user agent and the multicast lock the direct mode calls need. */
    @JvmStatic
    fun initiateDirectModeUA(context: Context) {
        if (ua == null) ua = UA()
        if (multicastLock == null) {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
            multicastLock = wifiManager?.createMulticastLock("DirectModeManager")?.apply { setReferenceCounted(false) }
        }
        Logger.i(Pair.create("DirectModeManager", "initiateDirectModeUA"), "DIRECT_MODE", "direct mode UA initiated")
    }

    /** Forgets the off-network calls, releases the multicast lock and drops the user agent. */
    @JvmStatic
    fun stopDirectMode() {
        sessions.clear()
        multicastLock?.let { if (it.isHeld) it.release() }
        multicastLock = null
        ua = null
        Logger.i(Pair.create("DirectModeManager", "stopDirectMode"), "DIRECT_MODE", "direct mode stopped")
    }

    /**
     * Switches direct mode: records the state, then stops the running sessions, starts or stops the
     * direct mode user agent and reconnects the channels (ControlTask.controlDirectMode); the
     * direct mode listeners (the channel list, the emergency header, the call screen) then hear
     * that the service started or stopped.
     */
    @JvmStatic
    suspend fun setDirectModeActivated(activate: Boolean) {
        directModeActivated = activate
        Logger.i(Pair.create("DirectModeManager", "setDirectModeActivated"), "DIRECT_MODE", "activate = $activate")
        ControlTask().controlDirectMode(activate, null)
        CallManager.dispatch(DirectModeServiceState(
            if (activate) DirectModeEvents.DIRECT_MODE_SERVICE_STARTED else DirectModeEvents.DIRECT_MODE_SERVICE_STOPPED))
    }
}
