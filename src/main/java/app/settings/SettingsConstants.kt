package app.settings

/** Preference keys of the voice settings screen. */
object SettingsConstants {

    /** Headset compatibility mode; STWCallManager.isHeadSetCompatibilityModeEnabled reads it. */
    const val HEADSET_COMPATIBILITY_MODE_TITLE = "setting_headset_compatibility_mode"

    /** Calls use the earpiece instead of the speaker (written and read by the voice settings screen). */
    const val SETTING_USE_EARPIECE = "setting_use_earpiece"

    /** The speaker is the default output, as for the push-to-talk and voice message outputs. */
    const val SETTING_USE_EARPIECE_DEFAULT = false

    /** Floor control beeps use the earpiece instead of the speaker. */
    const val SETTING_FLOOR_CONTROL_USE_EARPIECE = "setting_floor_control_use_earpiece"
}
