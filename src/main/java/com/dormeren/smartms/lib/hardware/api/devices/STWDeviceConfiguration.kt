/*
 * Wraps a device and its configuration and, at construction, turns their string fields into
 * integer codes that it writes back onto those same objects. The init block runs fillAttribute
 * once, so if device or configuration is reassigned later the conversion does not run again. Every
 * match is exact and case-sensitive, and any value that matches nothing falls back to 0, NONE or
 * INT.
 */
package com.dormeren.smartms.lib.hardware.api.devices

class STWDeviceConfiguration(
    var device: STWDevice?,
    var configuration: STWConfiguration?
) {
    init {
        fillAttribute(device, configuration)
    }

    private fun fillAttribute(device: STWDevice?, configuration: STWConfiguration?) {
        // Intent type codes: 1 default, 2 Android extras, 3 custom extras, 0 for anything else.
        var pttIntentType = 0
        // With a null configuration the when subject is null and goes to else, and the safe-call
        // assignment below is skipped, so the object is left as it was.
        when (configuration?.pttIntentTypeString) {
            "DEFAULT" -> pttIntentType = 1
            "ANDROID_EXTRAS" -> pttIntentType = 2
            "CUSTOM_EXTRAS" -> pttIntentType = 3
            else -> {
            }
        }
        configuration?.pttIntentType = pttIntentType
        var sosIntentType = 0
        when (configuration?.sosTypeString) {
            "DEFAULT" -> sosIntentType = 1
            "ANDROID_EXTRAS" -> sosIntentType = 2
            "CUSTOM_EXTRAS" -> sosIntentType = 3
            else -> {
            }
        }
        configuration?.sosIntentType = sosIntentType
        var switchType = SwitchType.NONE
        // For example "CHANNEL_NUMBER" gives SwitchType.CURRENT_POSITION (2), while
        // "channel_number" or null stays SwitchType.NONE (0).
        when (configuration?.switchTypeString) {
            "PREVIOUS_NEXT" -> switchType = SwitchType.DEFAULT
            "CHANNEL_NUMBER" -> switchType = SwitchType.CURRENT_POSITION
            else -> {
            }
        }
        configuration?.switchType = switchType
        // Specific library codes: 1 Knox, 2 Galmerio, 0 for anything else.
        var use = 0
        when (device?.specificLibraryString) {
            "KNOX" -> use = 1
            "GALMERIO" -> use = 2
            else -> {
            }
        }
        device?.specificLibrary = use
        // Only the exact string "AAUDIO" gives 1; any other value, including null, gives 0.
        device?.lowLatencyAudio =
            if ("AAUDIO" == device?.lowLatencyAudioString) 1 else 0
        if (device != null) {
            // This runs only for a non-null device, and the smart cast lets computeSampleRate be
            // called without a safe call.
            device.sampleRate = device.computeSampleRate()
        }
        var keyCodeType = Type.INT
        // If pttParameters is null, the assignment below is skipped; "string" in lower case stays
        // Type.INT.
        if ("STRING" == configuration?.pttParameters?.keyCodeTypeString) keyCodeType = Type.STRING
        configuration?.pttParameters?.keyCodeType =
            keyCodeType
        var actionsType = Type.INT
        if ("STRING" == configuration?.pttParameters?.actionTypeString) actionsType = Type.STRING
        configuration?.pttParameters?.actionType =
            actionsType
        var sosKeyCodeType = Type.INT
        if ("STRING" == configuration?.sosParameters?.keyCodeTypeString) sosKeyCodeType = Type.STRING
        configuration?.sosParameters?.keyCodeType =
            sosKeyCodeType
        var sosActionsType = Type.INT
        if ("STRING" == configuration?.sosParameters?.actionTypeString) sosActionsType = Type.STRING
        configuration?.sosParameters?.actionType =
            sosActionsType
    }

    @Override
    override fun toString(): String {
        return "STWDeviceConfiguration(device=$device, configuration=$configuration)"
    }

    companion object {
        const val DEVICE = "Device"
        const val CONFIGURATION = "Configuration"
    }
}
