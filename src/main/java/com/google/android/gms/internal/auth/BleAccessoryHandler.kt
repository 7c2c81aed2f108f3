package com.google.android.gms.internal.auth

import android.content.Context
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.contract.BleDeviceHandler

/**
 * The handler of the connected BLE accessory (TplBleDeviceHandler, CrosscallBleDeviceHandler,
 * XVibesBleDeviceHandler): told of its connection and of the PTT, floor and emergency events.
 * The handlers override the abstract members; the managers call them or the wrappers below.
 */
abstract class BleAccessoryHandler {

    /** The accessory connected. */
    abstract fun onAccessoryConnected()

    /** The accessory disconnected. */
    abstract fun onAccessoryDisconnected()

    /** Whether the PTT action of button [value] may be taken on the session. */
    abstract fun isPttActionAllowed(value: Int, sessionID: String?): Boolean

    /** The default action of button [value]. */
    abstract fun onDefaultAction(value: Int)

    /** An emergency alert was launched from the accessory. */
    abstract fun onEmergencyAlertLaunched()

    /** The floor asked for from the accessory was denied on the call. */
    abstract fun onFloorDenied(vCall: STWVCall)

    /** The floor was asked for from the accessory. */
    abstract fun onFloorRequested()

    /** The floor was released from the accessory. */
    abstract fun onFloorReleased()

    /** A channel name to show on the accessory. */
    abstract fun showChannelName(context: Context, channelName: String?)

    /** Whether an emergency can be launched now. */
    abstract fun canLaunchEmergency(): Boolean

    fun start() = onAccessoryConnected()

    fun stop() = onAccessoryDisconnected()

    fun canHandlePttAction(value: Int, sessionID: String?): Boolean = isPttActionAllowed(value, sessionID)

    fun notifyPttPressed() = onFloorRequested()

    fun handleDefaultAction(value: Int) = onDefaultAction(value)

    companion object {
        /** The device handler of the connected accessory, null while none is connected. */
        @JvmField
        var deviceHandler: BleDeviceHandler? = null

        var connectedBleDeviceHandler: BleDeviceHandler?
            get() = deviceHandler
            set(value) {
                deviceHandler = value
            }
    }
}
