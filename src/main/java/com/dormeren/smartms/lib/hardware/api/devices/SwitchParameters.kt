/*
 * Holds switch settings that Gson fills through @field:SerializedName, with each property mapped
 * to the JSON key in a companion constant. switchDeltaTime is a non-null Double, so if its key is
 * missing it keeps 0.0.
 */
package com.dormeren.smartms.lib.hardware.api.devices

import com.google.gson.annotations.SerializedName

/**
 * Use to serialize Json device features
 */
data class SwitchParameters(
    @field:SerializedName(SWITCH_INTENT_FILTERS) val switchIntentFilters: List<String>?,
    @field:SerializedName(
        SWITCH_NEXT_ACTION
    ) val switchNext: String?,
    @field:SerializedName(
        SWITCH_PREVIOUS_ACTION
    ) val switchPrevious: String?,
    @field:SerializedName(
        SWITCH_DELTA_TIME
    ) val switchDeltaTime: Double,
    @field:SerializedName(CHANNEL_NUMBER_ACTION) val switchPosition: String?
) {
    companion object {
        const val SWITCH_INTENT_FILTERS = "SwitchIntentFilters"
        const val SWITCH_NEXT_ACTION = "SwitchNextAction"
        const val SWITCH_PREVIOUS_ACTION = "SwitchPreviousAction"
        /**
         * The Kotlin property switchDeltaTime is read from this "SwitchWaitTime" key.
         */
        const val SWITCH_DELTA_TIME = "SwitchWaitTime"
        const val CHANNEL_NUMBER_ACTION = "ChannelNumberAction"
    }
}
