/*
 * Describes one device as Gson reads it from JSON: identity strings, a multiple-button flag,
 * library and low-latency-audio choices kept both as a raw string and as an Int, and an optional
 * custom settings string. The settings map and sample rate have no SerializedName.
 * computeSampleRate looks up a sample rate in the settings map and returns it without storing it
 * in the property.
 */
package com.dormeren.smartms.lib.hardware.api.devices

import com.google.gson.annotations.SerializedName
import java.util.Locale
import java.util.regex.Pattern

/**
 * Data model for a device
 *
 * BEGIN_INCLUDE(DATA-MODEL:STWDevice)
 */
data class STWDevice(
    @SerializedName(DEVICE_NAME) val name: String,
    @SerializedName(DEVICE_MODEL) val model: String,
    @SerializedName(DEVICE_OS) val deviceOs: String,
    @SerializedName(DEVICE_FIRMWARE) val firmware: String,
    @SerializedName(DEVICE_HAS_MULTIPLE_BUTTON) var hasMultipleButtons: Boolean = false,
    @SerializedName(DEVICE_SPECIFIC_LIBRARY) val specificLibraryString: String,
    var specificLibrary: Int,
    @SerializedName(DEVICE_CUSTOM_SETTINGS) val customSettings: String? = null,
    var settings: Map<String, String>? = null,
    @SerializedName(DEVICE_LOW_LATENCY_AUDIO) val lowLatencyAudioString: String,
    var lowLatencyAudio: Int,
    var sampleRate: Int?
) {

    /**
     *  compute the sample rate based on the provided settings
     *  either get the number present under the SampleRate key or return null if not found
     */
    fun computeSampleRate(): Int? {
        // Because \s matches every whitespace character, replaceAll also removes spaces inside the
        // key, not only at its ends.
        val pattern = Pattern.compile("\\s")
        // This local shadows the sampleRate property, which the method never assigns.
        var sampleRate: Int? = null

        settings?.let {
            // The labelled run block lets return@loop leave forEach at the first matching key. Any
            // later keys that normalize to the same text are ignored, so the map's iteration order
            // decides which one wins.
            run loop@{
                it.forEach {
                    // For example, the key " Sample Rate " becomes "samplerate" and matches. A
                    // null settings map or no matching key leaves the result null.
                    if (pattern.matcher(it.key).replaceAll("").trim().lowercase(Locale.ROOT).equals(SAMPLE_RATE.lowercase(Locale.ROOT), ignoreCase = true)) {
                        // A non-numeric value such as "48k" gives null but still ends the search.
                        sampleRate = it.value.toIntOrNull()
                        return@loop
                    }
                }
            }
        }

        return sampleRate
    }

    // settings and sampleRate are left out of the text form
    override fun toString(): String {
        // The equals and hashCode generated for the data class still compare settings and
        // sampleRate, even though this text leaves them out.
        return "STWDevice(name='$name', model='$model', deviceOs='$deviceOs', firmware='$firmware', hasMultipleButtons=$hasMultipleButtons, specificLibraryString='$specificLibraryString', specificLibrary=$specificLibrary, customSettings=$customSettings, lowLatencyAudioString='$lowLatencyAudioString', lowLatencyAudio=$lowLatencyAudio)"
    }

    companion object {
        //extra keys
        const val DEVICE_CONFIGURATION = "Configuration"
        const val DEVICE_NAME = "Name"
        const val DEVICE_OS = "DeviceOs"
        const val DEVICE_MODEL = "Model"
        const val DEVICE_FIRMWARE = "Firmware"
        const val DEVICE_HAS_MULTIPLE_BUTTON = "HasMultipleButton"
        const val DEVICE_SPECIFIC_LIBRARY = "SpecificLibrary"
        const val DEVICE_LOW_LATENCY_AUDIO = "LowLatencyAudio"

        const val DEVICE_CUSTOM_SETTINGS = "CustomSettings"

        // LOW LATENCY AUDIO
        const val LOW_LATENCY_OPENSLES = "OPENSLES"
        const val LOW_LATENCY_AAUDIO = "AAUDIO"

        //Specific micro libraries
        const val LIBRARY_KNOX = "KNOX"
        const val LIBRARY_GALMERIO = "GALMERIO"

        const val SAMPLE_RATE = "SampleRate"
    }
}
