package app.brarotec

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import preferences.PreferenceHelper

/**
 * The walkie-talkie settings a channel call's screen follows, from the app's preference store
 * like the repository's other walkie-talkie settings ("setting_walkie_talkie_queueing",
 * "setting_walkie_talkie_action_mode"): whether the talker's photo is shown (shown unless the
 * setting is turned off). The flow follows later changes of the setting.
 */
class PttSettings(context: Context) {

    private val preferences = PreferenceHelper.getPreferences(context)

    private val _photoEnabled = MutableStateFlow(preferences.getBoolean(PHOTO_ENABLED, true))
    val photoEnabled: StateFlow<Boolean> = _photoEnabled.asStateFlow()

    // Kept here: the preferences hold their listeners weakly.
    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == PHOTO_ENABLED) {
            _photoEnabled.value = preferences.getBoolean(PHOTO_ENABLED, true)
        }
    }

    init {
        preferences.sharedPreferences.registerOnSharedPreferenceChangeListener(listener)
    }

    companion object {
        const val PHOTO_ENABLED = "setting_walkie_talkie_photo_enabled"
    }
}
