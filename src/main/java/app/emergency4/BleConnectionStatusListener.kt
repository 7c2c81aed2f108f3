/*
 * Reacts to BLE connection status changes by keeping at most one device-specific handler active in
 * BleAccessoryMainManager.bleAccessoryHandler. On status 2 it copies the connected device from
 * STWBLEManager into BleAccessoryHandler.connectedBleDeviceHandler, maps it to a handler, stops
 * the previous handler, then stores and starts the new one. Any other status stops and clears the
 * stored handler, and the other three callbacks do nothing.
 */
package app.emergency4

import android.bluetooth.BluetoothDevice
import android.util.Pair
import com.google.android.gms.internal.auth.BleAccessoryHandler
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.IBluetoothLEConnectionStatusChanged
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.STWBLEManager
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.device.TPL
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.device.XComm
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.device.XCommand
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.device.XVibes

class BleConnectionStatusListener : IBluetoothLEConnectionStatusChanged {
    override fun notifyBLEDisconnected() {}
    override fun onBLEConnectionStopped() {}
    override fun onBLEConnectionSuccess(device: BluetoothDevice?) {}
    override fun onConnectionStatusChanged(status: Int) {
        // Starting from null means both a missing device and an unmatched device type end with
        // null being stored below.
        var handler: BleAccessoryHandler? = null
        // 2: connected
        if (status == 2) {
            //when a BLE is connected
            BleAccessoryHandler.connectedBleDeviceHandler = STWBLEManager.getInstance().connectedBleDeviceHandler
            if (BleAccessoryHandler.connectedBleDeviceHandler != null) {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("BleAccessoryMainHandler", "buildUsbHandler"),
                    "HARDWARE_BLE",
                    "connected BLE device : ${BleAccessoryHandler.connectedBleDeviceHandler} "
                )
                // create its compatible handler
                handler =
                    when (BleAccessoryHandler.connectedBleDeviceHandler) {
                        is TPL -> TplBleDeviceHandler
                        // The TPL branch is a type check, while XComm, XCommand and XVibes are
                        // equality checks, so each matches only that exact value.
                        XComm, XCommand -> CrosscallBleDeviceHandler
                        XVibes -> XVibesBleDeviceHandler
                        else -> null
                    }
                if (handler == null) {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("BleAccessoryMainHandler", "buildUsbHandler"),
                        "HARDWARE_BLE",
                        "connected USB device is null "
                    )
                }
            } else {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("BleAccessoryMainHandler", "buildUsbHandler"),
                    "HARDWARE_BLE",
                    "connected USB device is null "
                )
            }
            // The handler is stored even when null, so a later status other than 2 finds nothing
            // to stop; any handler from an earlier connection is stopped before it is replaced
            // here.
            BleAccessoryMainManager.bleAccessoryHandler?.stop()
            BleAccessoryMainManager.bleAccessoryHandler = handler
            // A null handler is only logged as a warning, so no device handler runs until the next
            // status 2 brings a device that matches a branch.
            if (handler != null) {
                handler.start()
            } else {
                STWLoggerHelper.LOGGER.w(
                    Pair.create(
                        "BleAccessoryMainManager",
                        "registerCallbacks"
                    ), "HARDWARE_BLE", " ble accessory handler is null"
                )
            }
        } else {
            // Reading the field once means stop and clear act on the same instance.
            val currentHandler = BleAccessoryMainManager.bleAccessoryHandler
            if (currentHandler != null) {
                currentHandler.stop()
            }
            // The field is cleared even when it was already null, so after any status other than 2
            // no handler remains.
            BleAccessoryMainManager.bleAccessoryHandler = null
        }
    }
}
