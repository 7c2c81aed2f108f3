/*
 * Keeps the accessory in step with session state. inCall reports emergency PTT, non-channel PTT,
 * and type 1, 2 and 6 sessions. Reconnect callbacks send "NL", and the next connected session
 * sends "ND". A stopped session sends "TD" once no VoIP call remains. The shared
 * CrosscallUsbHandler.reconnecting flag means several reconnect callbacks in a row produce a
 * single "NL", and only one "ND" follows.
 */
package app.device

import android.util.Pair
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.call.SessionStateListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall

internal class SessionStateWatcher : SessionStateListener {
    override fun inCall(vCall: STWVCall) {
        // These are the same codes onAccessoryConnected picks for a call already in progress, so
        // the accessory sees one scheme whether it connected before or during the call.
        if (vCall.currentCallType == 4) {
            val pttCall = vCall as STWPTTCall
            if (pttCall.isEmergencyCall) {
                CrosscallUsbHandler.sendXcommEvent("TF")
                return
            }
            // A non-emergency channel PTT session falls through to the log line and sends nothing.
            // So does any type other than 1, 2, 4 or 6.
            if (!pttCall.isChannel) {
                CrosscallUsbHandler.sendXcommEvent("TI")
                return
            }
        } else if (vCall.currentCallType == 1 || vCall.currentCallType == 2 || vCall.currentCallType == 6) {
            CrosscallUsbHandler.sendXcommEvent("TU")
            return
        }
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "CrosscallUsbDeviceHandler",
                "inCall"
            ),
            "HARDWARE_CROSSCALL_USB",
            "call started (channel session or video streaming) when lastSentEventIsNetworkLoss = false"
        )
    }

    override fun calling(vCall: STWVCall) {
    }

    override fun onSessionConnected(sessionHolder: STWVCall) {
        // Only the first session to connect after a reconnect sends "ND" and clears the flag;
        // later connects send nothing.
        if (CrosscallUsbHandler.reconnecting) {
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    "CrosscallUsbDeviceHandler",
                    "onSessionConnected"
                ),
                "HARDWARE_CROSSCALL_USB",
                " VoIP session connected"
            )

            CrosscallUsbHandler.reconnecting = false

            CrosscallUsbHandler.sendXcommEvent("ND")
        }
    }

    override fun onSessionResumed(sessionHolder: STWVCall) {
    }

    override fun onSessionOnHold(sessionHolder: STWVCall) {
    }

    override fun onSessionReconnecting(sessionHolder: STWVCall) {
        // The flag check makes per-session and all-session reconnects share one "NL". For example,
        // with two sessions reconnecting, the first callback sets the flag and sends "NL", and the
        // second does nothing.
        if (!CrosscallUsbHandler.reconnecting) {
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    "CrosscallUsbDeviceHandler",
                    "onSessionReconnecting"
                ),
                "HARDWARE_CROSSCALL_USB",
                " VoIP sessions are reconnecting"
            )

            CrosscallUsbHandler.reconnecting = true

            CrosscallUsbHandler.sendXcommEvent("NL")
        }
    }

    override fun onAllSessionsReconnecting() {
        if (!CrosscallUsbHandler.reconnecting) {
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    "CrosscallUsbDeviceHandler",
                    "onAllSessionsReconnecting"
                ),
                "HARDWARE_CROSSCALL_USB",
                " VoIP sessions are reconnecting"
            )

            CrosscallUsbHandler.reconnecting = true

            CrosscallUsbHandler.sendXcommEvent("NL")
        }
    }

    override fun onSessionStopped(voipSessionItem: VoipSessionItem) {
        // "TD" is held back while reconnecting or while any VoIP call remains. Stopping one of two
        // calls sends nothing, and stopping the last one sends "TD".
        if (!CrosscallUsbHandler.reconnecting && !STWCallManager.getInstance().containsVoipCalls()) {
            CrosscallUsbHandler.sendXcommEvent("TD")
        }

        // If the stopped session held the floor, the pending PTT state ends with it.
        if (voipSessionItem.sessionId == CrosscallUsbHandler.floorOwnerSessionId) {
            CrosscallUsbHandler.floorOwnerSessionId = null
            CrosscallUsbHandler.pttPressed = false
        }
    }

    override fun onVoipSessionClosed(voipSessionItem: VoipSessionItem) {
    }

    override fun onAudioPlayVolumeChanged(sessionHolder: STWVCall) {
    }

    override fun onAudioCaptureVolumeChanged(sessionHolder: STWVCall) {
    }

    override fun onAudioOutputChanged() {
    }

    override fun onSessionAnsweredFromOtherDevice(sessionIdentifier: String) {
    }

    override fun onSessionStarted(sessionHolder: STWVCall) {
    }

    override fun onQosChanged(sessionHolder: STWVCall) {
    }

    override fun onSessionStoppedToMerge(voipSessionItem: VoipSessionItem) {
    }
}
