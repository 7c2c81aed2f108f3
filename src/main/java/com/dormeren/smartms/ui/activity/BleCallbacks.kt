package com.dormeren.smartms.ui.activity

import android.bluetooth.BluetoothDevice
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.IBluetoothLEConnectionStatusChanged

/**
 * The main screen's BLE connection callbacks, registered on each resume (BleDeviceManager). The
 * application-wide listeners (MainManager) store, reconnect and notify; here a BLE accessory
 * that goes away closes the main screen's "BLE device connected" dialog (notification 46), whose
 * positive choice would open the accessories screen for a device that is gone.
 */
class BleCallbacks(private val activity: MainActivity) : IBluetoothLEConnectionStatusChanged {

    override fun onBLEConnectionSuccess(device: BluetoothDevice?) {
        STWLoggerHelper.LOGGER.d(Pair.create("MainActivity", "onBLEConnectionSuccess"), "BLUETOOTH",
            "BLE device connected")
    }

    override fun onBLEConnectionStopped() {
        dismissConnectedDialog("onBLEConnectionStopped")
    }

    override fun notifyBLEDisconnected() {
        dismissConnectedDialog("notifyBLEDisconnected")
    }

    override fun onConnectionStatusChanged(status: Int) {
        STWLoggerHelper.LOGGER.d(Pair.create("MainActivity", "onConnectionStatusChanged"), "BLUETOOTH",
            "connectionStatus = $status")
    }

    private fun dismissConnectedDialog(from: String) {
        // The callbacks may come from the BLE stack's thread; the dialog is touched on the UI thread.
        activity.runOnUiThread {
            STWLoggerHelper.LOGGER.d(Pair.create("MainActivity", from), "BLUETOOTH",
                "BLE device gone, dialog shown = ${activity.alertDialog != null}")
            activity.alertDialog?.dismiss()
            activity.alertDialog = null
        }
    }
}
