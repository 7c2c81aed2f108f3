/*
 * Loads the attached USB accessories, converts each one into a USBDevice with its name, vendor id
 * and channel number, and hands the list to a callback on the main thread.
 */
package de

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.actuator.api.USBDevice
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.hardware.STWHardwareApi
import com.dormeren.smartms.lib.core.api_ktx.hardware.model.StwUsbDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UsbDeviceListLoader(private val context: Context, private val callback: (List<USBDevice>?) -> Unit) {
    suspend fun load() {
        var usbListResult: List<USBDevice>? = null
        // A null result is only logged, so the callback receives null rather than an empty list;
        // an empty accessory list stays empty.
        STWHardwareApi.getUsbAccessories(context)?.let { usbList: List<StwUsbDevice> ->
            usbListResult = usbList.map {
                USBDevice(it.name, it.vendorId, it.channelNumber)
            }

            STWLoggerHelper.LOGGER.d(Pair.create("HardwareUtilKt", "getListOfUSBDevices")
                , "HARDWARE", "usbListResult = $usbListResult")
        } ?: STWLoggerHelper.LOGGER.d(Pair.create("HardwareUtilKt", "getListOfUSBDevices")
            , "HARDWARE", "getUsbAccessories result is null")

        // The accessory lookup runs on the caller's dispatcher; only the callback is switched to
        // Dispatchers.Main.
        withContext(Dispatchers.Main) {
            callback(usbListResult)
        }
    }
}
