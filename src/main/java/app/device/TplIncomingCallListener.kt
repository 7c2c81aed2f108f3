/*
 * Maps each incoming call to a code for TplUsbHandler by call type. Type 4 sends TE or TH
 * depending on isEmergencyCall, and types 1, 2 and 6 send TS. Any other type sends ND only when
 * lastSentData is NL.
 */
package app.device

import android.util.Pair
import com.dormeren.smartms.lib.core.api.call.IncomingSessionsListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall

class TplIncomingCallListener : IncomingSessionsListener {
    override fun onReceiveIncomingCall(call: STWVCall) {
        if (call.currentCallType == 4) {
            // Calls of type 4 are expected to be STWPTTCall instances, because the cast relies on
            // it.
            if ((call as STWPTTCall).isEmergencyCall) {
                TplUsbHandler.sendTPLEvent("TE")
            } else {
                TplUsbHandler.sendTPLEvent("TH")
            }
        } else if (call.currentCallType == 1 || call.currentCallType == 2 || call.currentCallType == 6) {
            TplUsbHandler.sendTPLEvent("TS")
        } else {
            STWLoggerHelper.LOGGER.i(
                Pair.create("TPLUsbDeviceHandler", "onReceiveIncomingCall"),
                "HARDWARE_TPL_USB",
                "call received when lastEventSent = " + TplUsbHandler.lastSentData
            )
            if (TplUsbHandler.lastSentData == "NL") {
                TplUsbHandler.sendTPLEvent("ND")
            }
        }
    }

    override fun onReceiveIncomingMergedCall(call: STWVCall) {}

    override fun onReceiveMissedCall(voipSessionItem: VoipSessionItem) {}
}
