package com.dormeren.smartms.lib.hardware.internal.autosupportdevices

import android.content.Context
import com.dormeren.smartms.lib.hardware.api.devices.HardwareEventListener
import com.dormeren.smartms.lib.hardware.api.devices.STWDeviceConfiguration
import com.dormeren.smartms.lib.hardware.api.devices.STWSupportedDeviceManager

/**
 * State of the auto-support device in use: its configuration, the application's listener of its
 * hardware events and the receiver registered for them (AutoSupportDeviceRegistrar fills it,
 * STWHardwareReceiver reads it).
 */
object AutoSupportDevicesManager {

    @JvmStatic
    var deviceConfiguration: STWDeviceConfiguration? = null

    @JvmStatic
    var listener: HardwareEventListener? = null

    @JvmStatic
    var receiver: STWHardwareReceiver? = null

    /** True while [receiver] is registered. */
    @JvmStatic
    var registered: Boolean = false

    /** Unregisters the auto-support and critical communication receivers. */
    @JvmStatic
    fun unregisterForAutoSupportDeviceConfiguration(context: Context) {
        STWSupportedDeviceManager.getInstance().unregisterForAutoSupportDeviceConfiguration(context)
    }
}
