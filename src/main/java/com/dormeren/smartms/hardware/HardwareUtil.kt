/*
 * Lists the connected USB accessories and chooses the one to use. getListOfUSBDevices asks
 * STWHardwareApi for accessories in the calling coroutine, converts each to a USBDevice and hands
 * the list to its callback on the main thread. getSelectedUSBDevice works inside that callback and
 * keeps its choice as JSON in the "setting_selected_usb_device_data" preference, so its preference
 * reads and writes and its own updateUi call all run on the main thread.
 */
package com.dormeren.smartms.hardware

import android.content.Context
import android.util.Pair
import com.google.gson.Gson
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.actuator.api.USBDevice
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.hardware.STWHardwareApi
import com.dormeren.smartms.lib.core.api_ktx.hardware.model.StwUsbDevice
import com.dormeren.smartms.lib.core.api.mybusiness.JsonHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import preferences.PreferenceHelper

internal suspend fun getListOfUSBDevices(context: Context, updateUi: (List<USBDevice?>?) -> Unit) {
    var usbListResult: List<USBDevice?>? = null
    // A null result from the API stays null in the callback, which is distinct from an empty list.
    val usbDevices: List<StwUsbDevice>? = STWHardwareApi.getUsbAccessories(context)
    if (usbDevices == null) {
        STWLoggerHelper.LOGGER.d(Pair.create("HardwareUtil", "getListOfUSBDevices"), "USB_HARDWARE", "getUsbAccessories result is null")
    } else {
        // Only name, vendorId and channelNumber are carried over into each USBDevice.
        usbListResult = usbDevices.map { usbDevice -> USBDevice(usbDevice.name, usbDevice.vendorId, usbDevice.channelNumber) }
        STWLoggerHelper.LOGGER.d(Pair.create("HardwareUtil", "getListOfUSBDevices"), "USB_HARDWARE", "usbListResult = $usbListResult")
    }
    // The caller may run on any dispatcher, so the switch to Main lets updateUi touch views.
    withContext(Dispatchers.Main) {
        updateUi(usbListResult)
    }
}

// Keeps the stored USB device while it is still connected, otherwise stores the first available one.
internal suspend fun getSelectedUSBDevice(context: Context, updateUi: (USBDevice?) -> Unit) {
    getListOfUSBDevices(context) { usbDevicesList ->
        var selectedUSBDevice: USBDevice? = null
        // Null and empty both count as no devices, so the stored choice is cleared and updateUi
        // gets null.
        if (usbDevicesList == null || usbDevicesList.isEmpty()) {
            STWLoggerHelper.LOGGER.d(Pair.create("HardwareUtil", "getSelectedUSBDevice"), "USB_HARDWARE", "no usb devices available")
            PreferenceHelper.getPreferences(MainApplication.context).putString("setting_selected_usb_device_data", null)
        } else {
            val storedUSBDeviceData: String? = PreferenceHelper.getPreferences(context).getString("setting_selected_usb_device_data", null)
            val storedUSBDevice: USBDevice? = JsonHelper.fromJson(storedUSBDeviceData, USBDevice::class.java) as USBDevice?
            if (storedUSBDevice != null && usbDevicesList.contains(storedUSBDevice)) {
                selectedUSBDevice = storedUSBDevice
                STWLoggerHelper.LOGGER.d(Pair.create("HardwareUtil", "getSelectedUSBDevice"), "USB_HARDWARE", "storedUSBDeviceData is still available : $selectedUSBDevice")
            } else {
                // Index 0 exists here because the empty case was handled above.
                selectedUSBDevice = usbDevicesList[0]
                STWLoggerHelper.LOGGER.d(Pair.create("HardwareUtil", "getSelectedUSBDevice"), "USB_HARDWARE", "first available usb device will be stored in pref : storedUSBDeviceData = $selectedUSBDevice")
                val jsonUSBDeviceData: String = Gson().toJson(selectedUSBDevice)
                PreferenceHelper.getPreferences(MainApplication.context).putString("setting_selected_usb_device_data", jsonUSBDeviceData)
            }
        }
        // updateUi gets null only when no device was listed.
        updateUi(selectedUSBDevice)
    }
}
