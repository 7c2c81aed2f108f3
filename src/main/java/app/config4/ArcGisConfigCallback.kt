/*
 * Acts as both an event listener and a response listener. onEvent forwards received device
 * configurations to STWSupportedDeviceManager. onResponse takes a parsed WMTSLayer and stores its
 * tile base URL, image file ending, max zoom level and the timeStamp in PreferenceStore. On a null
 * layer it logs an error and resets the stored timestamp to "0". token picks one of two branches
 * that differ only in the log tag and the zoom level check.
 */
package app.config4

import android.content.Context
import android.util.Pair
import network.ResponseListener
import app.di.PreferenceStore
import app.hardware.HardwareEventHandler2
import app.media.StringUtil
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import com.dormeren.smartms.lib.core.api_ktx.hardware.events.DeviceAutoSupportConfigurationReceived
import com.dormeren.smartms.lib.core.data.item.WMTSLayer
import com.dormeren.smartms.lib.hardware.api.devices.STWSupportedDeviceManager
import com.dormeren.smartms.lib.logger.Logger

class ArcGisConfigCallback(val context: Context, val timeStamp: String, val token: Int) : ResponseListener<Any?>,
    STWEventListener<STWEvent> {
    override fun onEvent(event: STWEvent) {
        if (event.type == "device.configuration.received") {
            // The cast depends on every event with this type string being a
            // DeviceAutoSupportConfigurationReceived.
            event as DeviceAutoSupportConfigurationReceived
            val documentType = event.configuration
            val device = event.device
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    "HardwareMainManager",
                    "registerToAutoSupportDeviceEvents"
                ), "HARDWARE", "DEVICE_CONFIGURATION_RECEIVED "
            )
            // Each matching event creates a new HardwareEventHandler2. It passes the constructor's
            // context and timeStamp along with the event's device and configuration.
            STWSupportedDeviceManager.getInstance()
                .setAutoSupportDeviceConfiguration(context, timeStamp, device, documentType, HardwareEventHandler2())
        }
    }

    override fun onResponse(result: Any?) {
        // token selects which caller's variant of the capabilities handling runs
        when (token){
            0 -> {
                // The cast is nullable, so a null result reaches the error branch rather than
                // failing the cast.
                val wmtsLayer = result as WMTSLayer?
                if (wmtsLayer != null) {
                    val wmtsBaseTileURL = wmtsLayer.constructBaseTileUrl()
                    PreferenceStore.getPreferences(context).put("wmts_tile_base_url", wmtsBaseTileURL)

                    val fileNameEnding = wmtsLayer.imageFileNameEnding
                    PreferenceStore.getPreferences(context).put("arcgis_image_file_name_ending", fileNameEnding)

                    var maxZoomLevel = wmtsLayer.maxZoomLevel
                    // A blank value or the exact string "0" falls back to "18". A value like "00"
                    // is stored unchanged, because only the string is compared.
                    if (StringUtil.isBlank(maxZoomLevel) || "0" == maxZoomLevel) {
                        PreferenceStore.getPreferences(context).put("arcgis_max_zoom_level", "18")
                    } else {
                        PreferenceStore.getPreferences(context).put("arcgis_max_zoom_level", maxZoomLevel)
                    }

                    // The timestamp is written only after the other three values, and only when a
                    // layer was parsed.
                    PreferenceStore.getPreferences(context)
                        .put("capabilities_last_download_times_stamp", timeStamp)
                } else {
                    Logger.e(
                        Pair.create(
                            "ArcGisConfiguration",
                            "downloadAndParseWMTSBaseURL"
                        ), "NETWORK|HTTP", "Error occurred when trying to parse ArcGis XML capabilities, WMTSLayer is null!"
                    )
                    // "0" replaces any earlier timestamp, so a failed parse never leaves the last
                    // good download time in place.
                    PreferenceStore.getPreferences(context).put("capabilities_last_download_times_stamp", "0")
                }
            }
            else ->{
                val wmtsLayer = result as WMTSLayer?
                if (wmtsLayer != null) {
                    val wmtsBaseTileURL = wmtsLayer.constructBaseTileUrl()
                    PreferenceStore.getPreferences(context).put("wmts_tile_base_url", wmtsBaseTileURL)

                    val fileNameEnding = wmtsLayer.imageFileNameEnding
                    PreferenceStore.getPreferences(context).put("arcgis_image_file_name_ending", fileNameEnding)

                    var maxZoomLevel = wmtsLayer.maxZoomLevel
                    // Here zero is checked numerically. "00" converts to 0 and becomes null, so
                    // "18" is stored, unlike branch 0. An empty string also becomes null.
                    maxZoomLevel = maxZoomLevel?.takeIf { it.isNotEmpty() && it.toInt() != 0 }
                    if (maxZoomLevel != null) {
                        PreferenceStore.getPreferences(context).put("arcgis_max_zoom_level", maxZoomLevel)
                    } else {
                        PreferenceStore.getPreferences(context).put("arcgis_max_zoom_level", "18")
                    }

                    PreferenceStore.getPreferences(context)
                        .put("capabilities_last_download_times_stamp", timeStamp)
                } else {
                    Logger.e(
                        Pair.create(
                            "ArcGisConfigurationKt",
                            "downloadAndParseWMTSBaseURL"
                        ), "NETWORK|HTTP", "Error occurred when trying to parse ArcGis XML capabilities, WMTSLayer is null!"
                    )
                    // As in branch 0, a failed parse resets the stored timestamp to "0".
                    PreferenceStore.getPreferences(context).put("capabilities_last_download_times_stamp", "0")
                }
            }
        }
    }
}
