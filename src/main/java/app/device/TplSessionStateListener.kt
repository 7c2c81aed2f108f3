/*
 * Turns call session lifecycle callbacks into codes sent through TplUsbHandler and keeps shared
 * flags on TplUsbHandler in step. anyReconnecting works as a one-shot guard: the first
 * reconnecting callback sets it and sends NL, and later ones are ignored. The next session
 * connection clears it and recalculates state through calculateCurrentState. While the flag is
 * set, a stopped session emits no TD. Stopping the talking session also clears talkingSessionId
 * and floorRequested, matching what the floor listener does on idle and revoke.
 */
package app.device

import android.util.Pair
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.call.SessionStateListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall

/******************** TPL event delivering service
 * */
class TplSessionStateListener : SessionStateListener {
    override fun calling(vCall: STWVCall) {}

    /**
     * Picks one code by call type and returns. A type-4 emergency call and type 7 both send TF, a
     * type-4 non-channel call sends TI, and types 1, 2 and 6 send TU after noise reduction is
     * disabled.
     */
    override fun inCall(vCall: STWVCall) {
        if (vCall.currentCallType == 4) {
            if ((vCall as STWPTTCall).isEmergencyCall) {
                TplUsbHandler.sendTPLEvent("TF")
                return
            } else if (!vCall.isChannel) {
                TplUsbHandler.sendTPLEvent("TI")
                return
            }
        } else if (vCall.currentCallType == 1 || vCall.currentCallType == 2 || vCall.currentCallType == 6) {
            vCall.enableNoiseReduction(false)
            TplUsbHandler.sendTPLEvent("TU")
            return
        } else if (vCall.currentCallType == 7) {
            TplUsbHandler.sendTPLEvent("TF")
            return
        }
        // Channel PTT calls and other call types only refresh the link state
        STWLoggerHelper.LOGGER.i(
            Pair.create("TPLUsbDeviceHandler", "inCall"),
            "HARDWARE_TPL_USB",
            "call started when lastEventSent = " + TplUsbHandler.lastSentData
        )
        if (TplUsbHandler.lastSentData == "NL") {
            TplUsbHandler.sendTPLEvent("ND")
        }
    }

    override fun onAllSessionsReconnecting() {
        // This flag is shared with onSessionReconnecting, so NL is sent once, whichever callback
        // arrives first, until onSessionConnected clears it.
        if (!TplUsbHandler.anyReconnecting) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("TPLUsbDeviceHandler", "onAllSessionsReconnecting"),
                "HARDWARE_TPL_USB",
                " VoIP sessions are reconnecting"
            )
            TplUsbHandler.anyReconnecting = true
            TplUsbHandler.sendTPLEvent("NL")
        }
    }

    override fun onAudioCaptureVolumeChanged(sessionHolder: STWVCall) {}

    override fun onAudioOutputChanged() {}

    override fun onAudioPlayVolumeChanged(sessionHolder: STWVCall) {}

    override fun onQosChanged(sessionHolder: STWVCall) {}

    override fun onSessionAnsweredFromOtherDevice(sessionIdentifier: String) {
    }

    override fun onSessionConnected(sessionHolder: STWVCall) {
        // Only the first connection after a reconnect recalculates state; ordinary connections do
        // nothing here.
        if (TplUsbHandler.anyReconnecting) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("TPLUsbDeviceHandler", "onSessionConnected"),
                "HARDWARE_TPL_USB",
                " VoIP session connected"
            )
            TplUsbHandler.anyReconnecting = false
            TplUsbHandler.calculateCurrentState(null, null, null)
        }
    }

    override fun onSessionOnHold(sessionHolder: STWVCall) {}

    override fun onSessionReconnecting(sessionHolder: STWVCall) {
        if (!TplUsbHandler.anyReconnecting) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("TPLUsbDeviceHandler", "onSessionReconnecting"),
                "HARDWARE_TPL_USB",
                " VoIP sessions are reconnecting"
            )
            TplUsbHandler.anyReconnecting = true
            TplUsbHandler.sendTPLEvent("NL")
        }
    }

    override fun onSessionResumed(sessionHolder: STWVCall) {
        // Resuming recalculates state whatever anyReconnecting holds.
        TplUsbHandler.calculateCurrentState(null, null, null)
    }

    override fun onSessionStarted(sessionHolder: STWVCall) {}

    override fun onSessionStopped(voipSessionItem: VoipSessionItem) {
        if (!TplUsbHandler.anyReconnecting) {
            // Media types 0 and 1 count as audio. Only sessionType 1 exposes the session id, and
            // an id starting with group: marks a channel. Example: media type 1, session type 1
            // and id group:7 give audio true and channel true, so no TD is sent.
            val isAudioSessionEnded = (voipSessionItem.sessionMediaType ==
                    0
                    || voipSessionItem.sessionMediaType ==
                    1
                    )
            val sipId =
                if (voipSessionItem.sessionType ==
                    1
                ) voipSessionItem.sessionId else null
            val isChannelSessionEnded =
                (sipId != null && sipId.startsWith("group:"))
            STWLoggerHelper.LOGGER.d(
                Pair.create("TPLUsbDeviceHandler", "onSessionStopped"),
                "HARDWARE_TPL_USB",
                "isAudioSessionEnded = $isAudioSessionEnded - isChannelSessionEnded = $isChannelSessionEnded"
            )
            if (isAudioSessionEnded && !isChannelSessionEnded) {
                // TD is sent only when the stopped audio session was not a channel and
                // STWCallManager reports no remaining VoIP calls, so ending one of two calls sends
                // nothing.
                if (!STWCallManager.getInstance().containsVoipCalls()) {
                    TplUsbHandler.sendTPLEvent("TD")
                }
            }
        }
        // This check sits outside the reconnect guard, so a stopped talking session clears the
        // floor fields even while reconnecting.
        if (voipSessionItem.sessionId == TplUsbHandler.talkingSessionId) {
            TplUsbHandler.talkingSessionId = null
            TplUsbHandler.floorRequested = false
        }
    }

    override fun onSessionStoppedToMerge(voipSessionItem: VoipSessionItem) {
    }

    override fun onVoipSessionClosed(voipSessionItem: VoipSessionItem) {
    }

}
