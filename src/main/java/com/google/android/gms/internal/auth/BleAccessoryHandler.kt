package com.google.android.gms.internal.auth

import android.content.Context
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.contract.BleDeviceHandler

/**
 * The handler of the connected BLE accessory (TplBleDeviceHandler, XCommBleDeviceHandler,
 * XVibesBleDeviceHandler): told of its connection and of the PTT, floor and emergency events.
 * The handlers override the one-letter members; the managers call the named ones.
 */
abstract class BleAccessoryHandler {

    /** The accessory connected. */
    abstract fun C()

    /** The accessory disconnected. */
    abstract fun D()

    /** Whether the PTT action of button [value] may be taken on the session. */
    abstract fun l(value: Int, sessionID: String?): Boolean

    /** The default action of button [value]. */
    abstract fun k(value: Int)

    /** An emergency alert was launched from the accessory. */
    abstract fun G()

    /** The floor asked for from the accessory was denied on the call. */
    abstract fun H(vCall: STWVCall)

    /** The floor was asked for from the accessory. */
    abstract fun J()

    /** The floor was released from the accessory. */
    abstract fun I()

    /** A channel name to show on the accessory. */
    abstract fun T(context: Context, channelName: String?)

    /** Whether an emergency can be launched now. */
    abstract fun j(): Boolean

    fun start() = C()

    fun stop() = D()

    fun canHandlePttAction(value: Int, sessionID: String?): Boolean = l(value, sessionID)

    fun notifyPttPressed() = J()

    fun handleDefaultAction(value: Int) = k(value)

    companion object {
        /** The device handler of the connected accessory, null while none is connected. */
        @JvmField
        var h: BleDeviceHandler? = null

        var connectedBleDeviceHandler: BleDeviceHandler?
            get() = h
            set(value) {
                h = value
            }
    }
}
