/*
 * Reacts to VoIP session callbacks by sending numbered events to TplBleDeviceHandler and updating
 * its shared state: isReconnecting, lastSentEvent, talkingSessionId and
 * isFloorRequestedFromAccessory. Ringing outgoing calls and established calls are mapped to events
 * by call type and, for type 4 sessions, by their emergency and channel flags. The reconnect
 * callbacks send event 0 and raise isReconnecting, which blocks further reconnect handling until
 * onSessionConnected clears it and asks the handler to recalculate state. Resume and stop
 * callbacks also trigger a recalculation, and stopping the talking session resets the floor state.
 */
package app.emergency4

import android.util.Pair
import com.dormeren.smartms.lib.core.api.call.SessionStateListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall

class TplCallEventListener : SessionStateListener {
    override fun inCall(vCall: STWVCall) {
        // Incoming sessions of types 1, 2, 6 and 4 send their event and return early; type 7,
        // unlisted types and all outgoing sessions go on to the log and the event-1 check below.
        if (!vCall.isSessionOutgoing) {
            when (vCall.currentCallType) {
                1, 2, 6 -> {
                    vCall.enableNoiseReduction(false)
                    TplBleDeviceHandler.handleTPLEvent(45)
                    return
                }
                4 -> {
                    // Type 4 sessions are expected to be STWPTTCall instances; any other class
                    // makes this cast throw ClassCastException.
                    val c = vCall as STWPTTCall
                    if(c.isEmergencyCall) {
                        TplBleDeviceHandler.handleTPLEvent(69)
                    }
                    else {
                        TplBleDeviceHandler.handleTPLEvent(5)
                    }
                    return
                }
                7 -> {
                    TplBleDeviceHandler.handleTPLEvent(69)
                }
            }
        }
        STWLoggerHelper.LOGGER.d(Pair.create("TPLBleDeviceHandler", "inCall"), "HARDWARE_TPL_BLE", " call started when lastEventSent = "+TplBleDeviceHandler.lastSentEvent)

        // Event 1 goes out only when the last event sent was 0 and no reconnect is in progress,
        // e.g. lastSentEvent 0 with isReconnecting false sends 1, while lastSentEvent 45 sends
        // nothing.
        if(TplBleDeviceHandler.lastSentEvent!=null && TplBleDeviceHandler.lastSentEvent==0 && !TplBleDeviceHandler.isReconnecting)
            TplBleDeviceHandler.handleTPLEvent(1)
    }

    override fun calling(vCall: STWVCall) {
        // Only outgoing sessions are handled here; incoming ones are mapped in inCall once
        // established.
        if (vCall.isSessionOutgoing) {
            if (vCall.currentCallType == 4){
                val c = vCall as STWPTTCall
                if(c.isEmergencyCall)
                    TplBleDeviceHandler.handleTPLEvent(69)
                else if(!c.isChannel)
                    TplBleDeviceHandler.handleTPLEvent(5)
            }
            else if (vCall.currentCallType == 1
                || vCall.getCurrentCallType() == 2
                || vCall.getCurrentCallType() == 6
            ) {
                vCall.enableNoiseReduction(false)
               TplBleDeviceHandler.handleTPLEvent(45)
            }else if (vCall.getCurrentCallType() == 7) {
                TplBleDeviceHandler.handleTPLEvent(69)
            }
        }
    }

    override fun onAudioCaptureVolumeChanged(sessionHolder: STWVCall) {

    }

    override fun onAudioOutputChanged() {

    }

    override fun onAudioPlayVolumeChanged(sessionHolder: STWVCall) {
    }

    override fun onQosChanged(sessionHolder: STWVCall) {
    }

    override fun onSessionAnsweredFromOtherDevice(sessionIdentifier: String) {
    }

    override fun onSessionConnected(sessionHolder: STWVCall) {
        if (TplBleDeviceHandler.isReconnecting)
        {
            STWLoggerHelper.LOGGER.d(Pair.create("TPLBleDeviceHandler", "onSessionConnected"), "HARDWARE_TPL_BLE", " VoIP session connected")
            // Cleared before the recalculation so the reconnecting guard no longer applies when it
            // runs.
            TplBleDeviceHandler.isReconnecting = false
            TplBleDeviceHandler.calculateCurrentState(null)
        }
    }

    override fun onSessionOnHold(sessionHolder: STWVCall) {
    }

    override fun onSessionReconnecting(sessionHolder: STWVCall) {

        // The guard means only the first of repeated reconnect callbacks, from here or from
        // onAllSessionsReconnecting, sends event 0.
        if (!TplBleDeviceHandler.isReconnecting) {
            STWLoggerHelper.LOGGER.d(Pair.create("TPLBleDeviceHandler", "onAllSessionsReconnecting"), "HARDWARE_TPL_BLE", " VoIP sessions are reconnecting")
            // events are only sent while not reconnecting, so the ready event goes out before the flag is set
            TplBleDeviceHandler.handleTPLEvent(0)
            TplBleDeviceHandler.isReconnecting = true
        }
    }

    override fun onSessionResumed(sessionHolder: STWVCall) {
        TplBleDeviceHandler.calculateCurrentState(null)
    }

    override fun onSessionStarted(sessionHolder: STWVCall) {

    }

    override fun onSessionStopped(voipSessionItem: VoipSessionItem) {

        // Recalculated for every stopped session, whether or not it was the talking one.
        TplBleDeviceHandler.calculateCurrentState(null)

        // Floor state is reset only when the stopped session is the one recorded as talking.
        if(voipSessionItem.sessionId == TplBleDeviceHandler.talkingSessionId) {
            TplBleDeviceHandler.talkingSessionId = null
            TplBleDeviceHandler.isFloorRequestedFromAccessory = false
        }
    }

    override fun onSessionStoppedToMerge(voipSessionItem: VoipSessionItem) {
    }

    override fun onVoipSessionClosed(voipSessionItem: VoipSessionItem) {
       }

    override fun onAllSessionsReconnecting() {
        if (!TplBleDeviceHandler.isReconnecting) {
            STWLoggerHelper.LOGGER.d(Pair.create("TPLBleDeviceHandler", "onAllSessionsReconnecting"), "HARDWARE_TPL_BLE", " VoIP sessions are reconnecting")
            // events are only sent while not reconnecting, so the ready event goes out before the flag is set
            TplBleDeviceHandler.handleTPLEvent(0)
            TplBleDeviceHandler.isReconnecting = true
        }
    }

}
