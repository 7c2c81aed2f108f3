package app.ble

import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.IBluetoothLEConnectionStatusChanged
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.STWBLEManager

/**
 * Keeps one screen's BLE connection callbacks registered on the BLE manager: registering new
 * callbacks replaces the previous ones, and release() unregisters them, so a screen that is
 * resumed again or destroyed leaves no stale listener behind.
 */
class BleDeviceManager private constructor() {

    private var callbacks: IBluetoothLEConnectionStatusChanged? = null

    @Synchronized
    fun registerCallbacks(newCallbacks: IBluetoothLEConnectionStatusChanged) {
        callbacks?.let { STWBLEManager.getInstance().unregisterBluetoothLEStatusChanged(it) }
        callbacks = newCallbacks
        STWBLEManager.getInstance().registerBluetoothConnexionStatusChanged(newCallbacks)
    }

    @Synchronized
    fun release() {
        callbacks?.let { STWBLEManager.getInstance().unregisterBluetoothLEStatusChanged(it) }
        callbacks = null
    }

    companion object {
        private val instance = BleDeviceManager()

        @JvmStatic
        fun getInstance(): BleDeviceManager = instance
    }
}
