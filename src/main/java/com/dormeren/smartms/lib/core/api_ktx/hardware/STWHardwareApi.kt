/*
 * Reads hardware details kept as preferences: a Knox licence string and a list of USB accessories
 * stored as JSON. The USB list is parsed with Gson on the Default dispatcher, so callers must be
 * inside a coroutine. Parse failures are logged and give null rather than throwing. Events go
 * through the hardware event bus.
 */
package com.dormeren.smartms.lib.core.api_ktx.hardware

import android.content.Context
import android.util.Pair
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.events.ObservableApi
import com.dormeren.smartms.lib.core.api_ktx.hardware.model.StwUsbDevice
import hardware.HardwareEventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.api.EventBus
import app.di.PreferenceStore

object STWHardwareApi : ObservableApi() {

    override val observableManager: EventBus get() = HardwareEventBus

    /**
     * @return the Knox Key of the device.
     */
    fun getKnoxKey(context: Context): String? {
        return PreferenceStore.getPreferences(context)
            .getStringLocked("knox_licence", null)
    }

    suspend fun getUsbAccessories(context: Context?): List<StwUsbDevice>? {
        return withContext(Dispatchers.Default) {
            // The context must not be null, because the !! throws NullPointerException otherwise.
            val usbItemSrc = PreferenceStore.getPreferences(context!!)
                .getStringLocked("usb_accessories", null)
            if (usbItemSrc != null) {
                var stwUsbDevices: List<StwUsbDevice>? = null
                try {
                    // An anonymous TypeToken subclass keeps the element type, so Gson builds
                    // StwUsbDevice objects instead of generic maps.
                    val listType = object : TypeToken<List<StwUsbDevice>>() {}.type
                    val gson = Gson()
                    stwUsbDevices = gson.fromJson<Any>(usbItemSrc, listType) as List<StwUsbDevice>?
                } catch (e: JsonSyntaxException) {
                    STWLoggerHelper.LOGGER.e(
                        Pair.create(
                            "HardwareManager",
                            "getUsbAccessories"
                        ), e, "USB_ACCESSORIES", "JsonSyntax exception when parsing StwUsbDevice list from json"
                    )
                } catch (e: Exception) {
                    STWLoggerHelper.LOGGER.e(
                        Pair.create(
                            "HardwareManager",
                            "getUsbAccessories"
                        ), e, "USB_ACCESSORIES", "Exception when parsing StwUsbDevice list from json"
                    )
                }
                // This is null when parsing failed or the stored JSON is the literal null, and an
                // empty JSON array gives an empty list.
                stwUsbDevices
            } else {
                null
            }
        }
    }
}
