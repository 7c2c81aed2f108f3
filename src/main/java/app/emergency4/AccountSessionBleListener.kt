/*
 * Reacts to the account session's connected callback by writing event value 1 to the BLE
 * accessory, but only when TplBleDeviceHandler's lastSentEvent is 0 and no reconnection is in
 * progress; the other session callbacks do nothing.
 */
package app.emergency4

import android.util.Pair
import com.google.android.gms.internal.auth.BleAccessoryHandler
import com.dormeren.smartms.lib.core.api.account.STWAccountError
import com.dormeren.smartms.lib.core.api.account.STWAccountSessionCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class AccountSessionBleListener : STWAccountSessionCallback {

    override fun onConnected() {
        STWLoggerHelper.LOGGER.d(Pair.create("TPLBleDeviceHandler", "onConnected"), "HARDWARE_TPL_BLE", " SIP layer is now connected when lastEventSent = ${TplBleDeviceHandler.lastSentEvent}")

        // A null lastSentEvent skips everything, and setting it to 1 before the write means a
        // second onConnected sees 1 and sends nothing.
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

    override fun onError(error: STWAccountError) { }

    override fun onConnecting() { }
    override fun onSessionEnded() { }
}
