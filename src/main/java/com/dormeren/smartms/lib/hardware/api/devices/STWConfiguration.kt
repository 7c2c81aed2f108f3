/*
 * Describes how one device's buttons behave, mapped by Gson from a JSON configuration: a name, the
 * PTT, emergency and switch intent types as strings, and optional parameter objects for each. Each
 * Int type field sits beside its string twin but has no SerializedName, so Gson does not fill it
 * from these keys, and nothing in this class converts the strings into them. The companion object
 * holds the key strings that the annotations refer to, along with further keys kept as constants.
 */
package com.dormeren.smartms.lib.hardware.api.devices

import com.google.gson.annotations.SerializedName

/**
 * Data model for a configuration
 * A configuration allow to understand how a device work
 *
 * BEGIN_INCLUDE(DATA-MODEL:STWConfiguration)
 */
data class STWConfiguration(
    @SerializedName(DEVICE_CONFIGURATION_NAME) val name: String,
    @SerializedName(PTT_INTENT_CONFIGURATION_TYPE) val pttIntentTypeString: String,
    var pttIntentType: Int,
    @SerializedName(SOS_INTENT_CONFIGURATION_TYPE) val sosTypeString: String,
    var sosIntentType: Int,
    @SerializedName(SWITCH_INTENT_CONFIGURATION_TYPE) val switchTypeString: String,
    var switchType: Int,
    @SerializedName(PTT_PARAMETERS) val pttParameters: PTTParameters?,
    @SerializedName(SOS_PARAMETERS) val sosParameters: EmergencyParameters?,
    @SerializedName(SWITCH_PARAMETERS) val switchParameters: SwitchParameters?) {


        /**
         * Changing any value that an annotation uses changes which JSON key Gson reads, so
         * existing configuration files would stop mapping to that field. These must stay const
         * because annotation arguments must be compile-time constants.
         */
        companion object {
            /**
             * Constants key to map configuration attribute from the configuration file
             */
            const val DEVICE_CONFIGURATION_NAME = "Name"
            const val PTT_INTENT_CONFIGURATION_TYPE = "PttIntentType"
            const val SOS_INTENT_CONFIGURATION_TYPE = "EmergencyIntentType"
            const val SWITCH_INTENT_CONFIGURATION_TYPE = "SwitchIntentType"

            const val PTT_PARAMETERS = "PttParameters"
            const val SOS_PARAMETERS = "EmergencyParameters"
            const val SWITCH_PARAMETERS = "SwitchParameters"

            /**
             * The constants from here down do not appear in this class's annotations, so renaming
             * them does not change how Gson maps this class.
             */
            const val KEY_CODE_TYPE = "KeyCodeType"
            const val KEY_CODE_KEY = "KeyCodeKey"

            const val ANDROID_EXTRA_KEY = "ANDROID_EXTRAS"

            const val ACTION_KEY = "ActionKey"
            const val KEY_DOWN_VALUE = "KeyDownValue"
            const val KEY_UP_VALUE = "KeyUpValue"
            const val IGNORE_ACTION_REPEAT = "IgnoreActionRepeat"


            const val ACTION_TYPE = "ActionType"
            const val CHANNEL_NUMBER = "CHANNEL_NUMBER"
            const val PREVIOUS_NEXT = "PREVIOUS_NEXT"
            const val CUSTOM_EXTRAS = "CUSTOM_EXTRAS"

            const val ACTION_CONFIGURATION = "Action"

            const val DEFAULT = "DEFAULT"

        }
    }
