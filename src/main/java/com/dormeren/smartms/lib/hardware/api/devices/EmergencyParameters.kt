/*
 * Holds emergency and key-event settings read from JSON by Gson, each property bound to a JSON key
 * through @SerializedName. The SOS key names live as constants in the companion; the other keys
 * are written inline as literals.
 */
package com.dormeren.smartms.lib.hardware.api.devices

import com.google.gson.annotations.SerializedName

data class EmergencyParameters(
        @SerializedName(SOS_INTENT_FILTERS)
        val sosIntentFilters: List<String>?,
        @SerializedName(SOS_ACTION_DOWN)
        val sosActionDown: String?,
        @SerializedName(SOS_ACTION_UP)
        val sosActionUp: String?,
        @SerializedName(SOS_DELTA_TIME)
        val sosDeltaTime: Double,
        @SerializedName(SOS_ACTIONS)
        val sosAction: String?,
        @SerializedName("IgnoreActionRepeat")
        val ignoreRepeatCount: Boolean?,
        @SerializedName("Action")
        val action: String?,
        @SerializedName("KeyCodeKey")
        val extraKeyCode: String?,
        @SerializedName("KeyCodeType")
        val keyCodeTypeString: String?,
        var keyCodeType: Int?,
        @SerializedName("KeyUpValue")
        val valueKeyUp: String?,
        @SerializedName("KeyDownValue")
        val valueKeyDown: String?,
        @SerializedName("ActionKey")
        val extraActionKey : String?,
        @SerializedName("ActionType")
        val actionTypeString: String?,
        var actionType: Int?,
        @SerializedName(SOS_ACTION_VALUE)
        val valueActionSos: String?

) {
    /**
     * Shared by the annotations above. Note that SosWaitTime feeds sosDeltaTime, whose name
     * differs from its key.
     */
    companion object {
        const val SOS_INTENT_FILTERS = "SosIntentFilters"
        const val SOS_ACTION_DOWN = "SosActionDown"
        const val SOS_ACTION_UP = "SosActionUp"
        const val SOS_ACTIONS = "SosAction"
        const val SOS_ACTION_VALUE = "SosActionValue"
        const val SOS_DELTA_TIME = "SosWaitTime"
    }
}
