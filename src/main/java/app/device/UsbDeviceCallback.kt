/*
 * Receives USB connect and disconnect callbacks, picks the accessory handler object for the
 * connected device by vendor ID and makes it current in UsbState. On connect the previous handler
 * is told it was disconnected, then the raw device handler is stored on UsbAccessoryHandler and
 * the chosen handler's onAccessoryConnected runs. Disconnect only forwards to the current handler;
 * plug, unplug and error callbacks do nothing.
 */
package app.device

import android.hardware.usb.UsbDevice
import android.util.Pair
import com.dormeren.smartms.lib.actuator.api.IUSBDeviceCallback
import com.dormeren.smartms.lib.actuator.api.STWUsbActionManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import text.StringFormatter

class UsbDeviceCallback : IUSBDeviceCallback {
    override fun onConnect() {
        STWLoggerHelper.LOGGER.i(Pair.create("UsbDeviceMainManager", "USBDeviceCallback"), "HARDWARE_USB", " on USB Device connected callback ")
        // Gives the previous handler its cleanup before a new one is chosen.
        UsbState.usbDeviceHandler?.onAccessoryDisconnected()
        val connectedDeviceHandler = STWUsbActionManager.getInstance().connectedDeviceHandler
        // The raw device handler is stored on UsbAccessoryHandler before onAccessoryConnected runs,
        // because the chosen handler reads usbDeviceHandler from there.
        UsbAccessoryHandler.usbDeviceHandler = connectedDeviceHandler
        val usbHandler: UsbAccessoryHandler?
        if (connectedDeviceHandler != null) {
            STWLoggerHelper.LOGGER.i(
                Pair.create("UsbAccessoryMainHandler", "buildUsbHandler"), "HARDWARE_USB",
                StringFormatter.format(connectedDeviceHandler.deviceVendorId, "connected USB device with vendor ID = ", " "),
            )
            val deviceVendorId = connectedDeviceHandler.deviceVendorId
            // The vendor ID selects the handler object; unknown vendors get the standard handler, and
            // a missing device gives null, so nothing is connected.
            usbHandler = when (deviceVendorId) {
                4251, 6421 -> CrosscallUsbHandler
                13632 -> TplUsbHandler
                else -> StandardUsbCallbacks.instance
            }
        } else {
            STWLoggerHelper.LOGGER.i(Pair.create("UsbAccessoryMainHandler", "buildUsbHandler"), "HARDWARE_USB", "connected USB device is null ")
            usbHandler = null
        }
        // Stored before onAccessoryConnected; null here makes onDisconnect do nothing.
        UsbState.usbDeviceHandler = usbHandler
        usbHandler?.onAccessoryConnected()
    }

    override fun onDisconnect() {
        STWLoggerHelper.LOGGER.i(Pair.create("UsbDeviceMainManager", "USBDeviceCallback"), "HARDWARE_USB", " on USB Device disconnected callback ")
        // UsbState.usbDeviceHandler is not cleared here, so the same handler is told it was
        // disconnected again on the next connect.
        UsbState.usbDeviceHandler?.onAccessoryDisconnected()
    }

    override fun onPlugged(device: UsbDevice) {
    }

    override fun onUnPlugged() {
    }

    override fun onError(error: String) {
    }
}
