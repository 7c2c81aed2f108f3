/*
 * Turns configuration and device JSON into a device configuration held by
 * AutoSupportDevicesManager, swaps in a new hardware broadcast receiver and listener, and reports
 * the device's capabilities to that listener. All of this state lives in the shared
 * AutoSupportDevicesManager, so a later register call replaces what an earlier one stored. The
 * steps run in a fixed order: the old receiver is unregistered before the new one is stored, and
 * the capability callbacks fire only after the new receiver is registered.
 */
package hardware.autosupport

import android.content.Context
import app.ui.places.CriticalCommunicationController
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dormeren.smartms.lib.hardware.api.devices.HardwareEventListener
import com.dormeren.smartms.lib.hardware.api.devices.STWConfiguration
import com.dormeren.smartms.lib.hardware.api.devices.STWDevice
import com.dormeren.smartms.lib.hardware.api.devices.STWDeviceConfiguration
import com.dormeren.smartms.lib.hardware.internal.autosupportdevices.STWHardwareReceiver
import com.dormeren.smartms.lib.hardware.logger.Logger
import app.media.CommonUtil
import com.dormeren.smartms.lib.hardware.internal.autosupportdevices.AutoSupportDevicesManager

/**
 * Helper class responsible for:
 * 1️⃣ Deserializing device & configuration
 * 2️⃣ Building STWDeviceConfiguration
 * 3️⃣ Managing STWHardwareReceiver lifecycle
 * 4️⃣ Propagating device capabilities
 */
class AutoSupportDeviceRegistrar(
    private val configurationJson: String,
    private val deviceJson: String,
    private val context: Context,
    private val listener: HardwareEventListener,
    private val hardwareId: String
) {

    fun register() {

        // Malformed JSON makes fromJson throw JsonSyntaxException before any manager state
        // changes.
        val gson = Gson()

        // 1️⃣ Deserialize configuration
        val stwConfiguration =
            gson.fromJson(configurationJson, STWConfiguration::class.java)

        // 2️⃣ Deserialize device
        val hardwareDevice =
            gson.fromJson(deviceJson, STWDevice::class.java)

        // 3️⃣ Handle custom settings
        if (!hardwareDevice.customSettings.isNullOrBlank()) {

            // The TypeToken keeps the generic Map type at runtime so Gson can build a Map<String,
            // String> (the device's settings type; Gson reads numbers as their text) rather than a
            // raw map.
            val type = object : TypeToken<Map<String, String>>() {}.type

            val customSettingsMap: Map<String, String> =
                gson.fromJson(hardwareDevice.customSettings, type)

            // Custom settings replace the device's settings map entirely; when customSettings is
            // null or blank, the settings parsed from deviceJson stay as they are.
            hardwareDevice.settings = customSettingsMap

            Logger.debug("AutoSupportDevicesManager", "customSettings = $customSettingsMap")
        }

        // 4️⃣ Save device configuration
        AutoSupportDevicesManager.deviceConfiguration =
            STWDeviceConfiguration(hardwareDevice, stwConfiguration)

        Logger.debug(
            "AutoSupportDevicesManager",
            "deviceConfiguration : ${AutoSupportDevicesManager.deviceConfiguration}"
        )

        // 5️⃣ Unregister previous receiver if exists
        AutoSupportDevicesManager.unregisterForAutoSupportDeviceConfiguration(context)

        // 6️⃣ Register new listener
        CriticalCommunicationController.getInstance().reset(context)
        // The listener and receiver are stored only after the unregister call and the controller
        // reset, so those calls run while the manager still holds the previous registration's
        // references.
        AutoSupportDevicesManager.listener = listener

        // 7️⃣ Create receiver
        val stwHardwareReceiver = STWHardwareReceiver(hardwareId)
        AutoSupportDevicesManager.receiver = stwHardwareReceiver

        // 8️⃣ Register receiver
        CommonUtil.registerBroadcastReceiver(
            context,
            stwHardwareReceiver,
            stwHardwareReceiver.intentFilter,
            false
        )

        AutoSupportDevicesManager.registered = true

        // 9️⃣ Propagate device capabilities

        if (AutoSupportDevicesManager.deviceConfiguration
                ?.device
                ?.specificLibrary == 1
        ) {
            // Only a specificLibrary value of 1 triggers this callback; any other value, or a
            // missing device, sends nothing.
            listener.deviceSupportSpecificLibrary(1)
        }

        val sampleRate =
            AutoSupportDevicesManager.deviceConfiguration
                ?.device
                ?.sampleRate

        Logger.debug("AutoSupportDevicesManager", "sampleRate = $sampleRate")

        // A missing sample rate is reported as 0.
        listener.onSampleRateReceived(sampleRate ?: 0)

        // lowLatencyAudio is passed on exactly as parsed from the device JSON.
        AutoSupportDevicesManager.deviceConfiguration
            ?.device
            ?.let { device ->
                listener.onLowLatencyAudioLib(device.lowLatencyAudio)
            }
    }
}
