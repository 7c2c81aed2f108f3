/*
 * Tells the connected USB accessory about a new incoming call by writing 'TS' when the accessory
 * handler is set. Missed and merged calls send nothing.
 */
package app.device

import android.util.Pair
import com.dormeren.smartms.lib.core.api.call.IncomingSessionsListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem
import com.dormeren.smartms.lib.core.network.voip.STWVCall

/**
 * Implementation of [IncomingSessionsListener]
 *
 */
class StandardUsbIncomingCallListener : IncomingSessionsListener {
    override fun onReceiveIncomingCall(call: STWVCall) {
        // Sent for every incoming call whatever its type. With no handler set, nothing is written
        // for this call.
        UsbAccessoryHandler.usbDeviceHandler?.run {
            STWLoggerHelper.LOGGER.d(Pair.create("StandardUsbDeviceHandler", "sendStandardUsbEvent"), "HARDWARE_STANDARD_USB", "connected USB device is a Standard USB accessory : send event with data : TS")
            writeData("TS")
        }
    }

    override fun onReceiveMissedCall(voipSessionItem: VoipSessionItem) {
        // No implementation
    }

    override fun onReceiveIncomingMergedCall(call: STWVCall) {
        // No implementation
    }

}
