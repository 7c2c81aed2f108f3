/*
 * Maps each incoming call to one event value written to the BLE accessory: 47 for call types 1, 2
 * and 6, 71 for an emergency PTT call, and 7 for any other PTT call. Every other type gets the
 * same step from 0 to 1 that AccountSessionBleListener performs on connect. Writes are skipped
 * while TplBleDeviceHandler.isReconnecting is true, and lastSentEvent is set before the
 * deviceHandler null check. Merged and missed calls are ignored.
 */
package app.emergency4

import android.util.Pair
import com.google.android.gms.internal.auth.BleAccessoryHandler
import com.dormeren.smartms.lib.core.api.call.IncomingSessionsListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall

class IncomingCallBleListener : IncomingSessionsListener {

    override fun onReceiveIncomingCall(call: STWVCall) {
        when (call.currentCallType) {
            1,
            2,
            6 -> {
                if (!TplBleDeviceHandler.isReconnecting) {
                    TplBleDeviceHandler.lastSentEvent = 47
                    BleAccessoryHandler.deviceHandler?.run {

                        STWLoggerHelper.LOGGER.d(Pair.create("TPLBleDeviceHandler", "handleTPLEvent"), "HARDWARE_TPL_BLE", "connected BLE device is TPL : send event with value 47")
                        writeCharacteristic(47)
                    }
                }
            }

            // 4: PTT call
            4 -> {
                // Type-4 calls are cast to STWPTTCall; an emergency call gets 71 and any other
                // gets 7.
                if ((call as STWPTTCall).isEmergencyCall) {
                    if (!TplBleDeviceHandler.isReconnecting) {
                        TplBleDeviceHandler.lastSentEvent = 71
                        BleAccessoryHandler.deviceHandler?.run {

                            STWLoggerHelper.LOGGER.d(Pair.create("TPLBleDeviceHandler", "handleTPLEvent"), "HARDWARE_TPL_BLE", "connected BLE device is TPL : send event with value 71")
                            writeCharacteristic(71)
                        }
                    }
                } else {
                    if (!TplBleDeviceHandler.isReconnecting) {
                        TplBleDeviceHandler.lastSentEvent = 7
                        BleAccessoryHandler.deviceHandler?.run {

                            STWLoggerHelper.LOGGER.d(Pair.create("TPLBleDeviceHandler", "handleTPLEvent"), "HARDWARE_TPL_BLE", "connected BLE device is TPL : send event with value 7")
                            writeCharacteristic(7)

                        }
                    }
                }
            }

            else -> {
                // Any other type, for example 3 or 12, sends 1 only when lastSentEvent is exactly
                // 0; null or any non-zero value leaves the accessory unchanged.
                STWLoggerHelper.LOGGER.d(Pair.create("TPLBleDeviceHandler", "onReceiveIncomingCall"), "HARDWARE_TPL_BLE", "call received when lastEventSent = ${TplBleDeviceHandler.lastSentEvent}")

                TplBleDeviceHandler.lastSentEvent?.let {
                    if (it == 0) {
                        if (!TplBleDeviceHandler.isReconnecting) {
                            TplBleDeviceHandler.lastSentEvent = 1
                            BleAccessoryHandler.deviceHandler?.run {
                                STWLoggerHelper.LOGGER.d(Pair.create("TPLBleDeviceHandler", "handleTPLEvent"), "HARDWARE_TPL_BLE", "connected BLE device is TPL : send event with value 1")
                                writeCharacteristic(1)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Merged incoming calls and missed calls neither write an event nor change lastSentEvent.
     */
    override fun onReceiveIncomingMergedCall(call: STWVCall) { }
    override fun onReceiveMissedCall(voipSessionItem: VoipSessionItem) { }
}
