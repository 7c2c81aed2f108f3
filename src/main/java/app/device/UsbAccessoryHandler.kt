package app.device

import com.dormeren.smartms.lib.actuator.api.UsbDeviceHandler

/**
 * Base of the vendor USB accessory handlers (TplUsbHandler, CrosscallUsbHandler,
 * StandardUsbCallbacks). UsbDeviceCallback picks one by vendor id when a device connects and keeps
 * it in UsbState.usbDeviceHandler; the raw actuator handler of the connected device is
 * [usbDeviceHandler].
 */
abstract class UsbAccessoryHandler {

    /** The accessory was connected: hook its data receiver and the call listeners. */
    abstract fun onAccessoryConnected()

    /** The accessory went away (or the app stops): release the receiver and the listeners. */
    abstract fun onAccessoryDisconnected()

    /** PTT became active: tells the accessory "PA" (vendors without that event do nothing). */
    abstract fun onPttActive()

    /** The floor was released or a floor request was rejected: tells the accessory "FR". */
    abstract fun onFloorReleased()

    /**
     * An emergency alert was started from a hardware key (BleAccessoryHandler.onEmergencyAlertLaunched's USB twin). No USB
     * accessory protocol here (TPL, Crosscall, standard) has an outgoing event for it: nothing is sent.
     */
    open fun onEmergencyAlertStarted() {}

    companion object {
        /** The actuator handler of the connected USB device; null while none is connected. */
        @JvmField
        var usbDeviceHandler: UsbDeviceHandler? = null
    }
}
