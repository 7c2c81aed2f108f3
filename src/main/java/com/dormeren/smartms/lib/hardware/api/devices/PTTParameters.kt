/*
 * Holds the settings that describe how PTT and SOS presses are recognised, filled by Gson from
 * JSON whose keys are given by the SerializedName annotations. The companion constants supply
 * several of those key names, so the annotations and any other code reading the same JSON share
 * one spelling. keyCodeType and actionType carry no annotation, so Gson matches them by their own
 * field names.
 */
package com.dormeren.smartms.lib.hardware.api.devices

import com.google.gson.annotations.SerializedName

/**
 * Class to set PTT custom parameters and indicates how to capture PTT events and sos events
 * */
data class PTTParameters(
    @PttAndSosType
    @field:SerializedName(PTT_INTENT_FILTERS)
    var pttIntentFilters: List<String>?,

    @field:SerializedName(PTT_ACTION_DOWN)
    val pttActionDown: String? = "android.intent.action.PTT.down",

    @field:SerializedName(PTT_ACTION_UP)
    val pttActionUp: String? = "android.intent.action.PTT.up",

    @field:SerializedName(PTT_DELTA_TIME)
    val pttDeltaTime: Double,

    @field:SerializedName(PTT_ACTIONS)
    var pttAction: String?,

    @PttAndSosType
    @field:SerializedName("IgnoreActionRepeat")
    val ignoreRepeatCount: Boolean?,

    @PttAndSosType
    @field:SerializedName("Action")
    val action: String?,

    @PttAndSosType
    @field:SerializedName("KeyCodeKey")
    val extraKeyCode: String?,

    @field:SerializedName("KeyCodeType")
    val keyCodeTypeString: String?,

    @PttAndSosType
    var keyCodeType: Int?,

    @PttAndSosType
    @field:SerializedName("KeyUpValue")
    val valueKeyUp: String?,

    @PttAndSosType
    @field:SerializedName("KeyDownValue")
    val valueKeyDown: String?,

    @PttAndSosType
    @field:SerializedName("ActionKey")
    val extraActionKey: String?,

    @PttAndSosType
    @field:SerializedName("ActionType")
    val actionTypeString: String?,

    @PttAndSosType
    var actionType: Int?,

    @PttAndSosType
    @field:SerializedName(PTT_ACTION_VALUE)
    val valueActionPtt: String?
) {

    /**
     * These are compile-time constants, which lets them serve as annotation arguments in the
     * constructor above.
     */
    companion object {

        /**
         * The JSON key differs from the field name: "PttWaitTime" fills pttDeltaTime.
         */
        const val PTT_DELTA_TIME = "PttWaitTime"
        const val PTT_ACTIONS = "PttAction"

        const val PTT_ACTION_VALUE = "PttActionValue"

        const val PTT_ACTION_DOWN = "PttActionDown"
        const val PTT_ACTION_UP = "PttActionUp"

        /**
         * This key fills the intent filter list, which is nullable and may be absent.
         */
        const val PTT_INTENT_FILTERS = "PttIntentFilters"

        const val INTEGER = "INTEGER"
        const val STRING = "STRING"
    }
}
