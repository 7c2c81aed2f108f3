/*
 * Announces ringing calls to the accessory. Type-4 calls, handled as STWPTTCall, send "TE" when
 * marked as emergency and "TH" otherwise. Types 1, 2 and 6 send "TS", and any other type is only
 * logged. The merged and missed call callbacks are empty.
 */
package app.device

import android.util.Pair
import com.dormeren.smartms.lib.core.api.call.IncomingSessionsListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall

internal class IncomingCallListener : IncomingSessionsListener {
    /**
     * These codes mark a call that is still ringing; once the session is in progress,
     * SessionStateWatcher.inCall sends TF, TI or TU.
     */
    override fun onReceiveIncomingCall(call: STWVCall) {
        if (call.currentCallType == 4) {
            if ((call as STWPTTCall).isEmergencyCall) {
                CrosscallUsbHandler.sendXcommEvent("TE")
            } else {
                CrosscallUsbHandler.sendXcommEvent("TH")
            }
        } else if (call.currentCallType == 1 || call.currentCallType == 2 || call.currentCallType == 6) {
            CrosscallUsbHandler.sendXcommEvent("TS")
        } else {
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    "CrosscallUsbDeviceHandler",
                    "onReceiveIncomingCall"
                ),
                "HARDWARE_CROSSCALL_USB",
                "call received (video streaming) when lastSentEventIsNetworkLoss = false"
            )
        }
    }

    override fun onReceiveIncomingMergedCall(call: STWVCall) {
    }

    override fun onReceiveMissedCall(voipSessionItem: VoipSessionItem) {
    }
}
