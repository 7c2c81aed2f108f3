package app.settings

/**
 * List types of the voice settings pickers (SettingVoiceFragment hands one to app.dialog.AlertDialog2
 * with the option labels it shows) and the action-mode index mapping those pickers use.
 * The list type only tells the pickers apart; WalkieTalkieSettingsHelper stores a pick per type.
 */
object ChecklistViewModel {

    /** Walkie-talkie action mode: half duplex, full duplex, live (labels in that order). */
    const val PICKER_LIST_TYPE_ACTION_MODE_KEY = 0

    /** Push-to-talk audio output: speaker, headset (stored as 0 / 1). */
    const val PICKER_LIST_TYPE_PUSH_TO_TALK = 1

    /** Push-to-talk latency mode: low, high (stored as 0 / 1). */
    const val PICKER_LIST_TYPE_PUSH_TO_TALK_LATENCY_MODE = 2

    /** Voice message audio output: speaker, headset (stored as 0 / 1). */
    const val PICKER_LIST_TYPE_VOICE_MESSAGE_AUDIO_OUTPUT = 3

    /**
     * The action mode is stored as bit flags (4 = half duplex, 2 = full duplex, both = live), the
     * same reading the settings screen uses for the button label; -1 when neither bit is set.
     */
    @JvmStatic
    fun getWalkieTalkieActionModeOptionIndex(actionMode: Int): Int = when {
        (actionMode and 4) != 0 && (actionMode and 2) != 0 -> 2
        (actionMode and 2) != 0 -> 1
        (actionMode and 4) != 0 -> 0
        else -> -1
    }

}
