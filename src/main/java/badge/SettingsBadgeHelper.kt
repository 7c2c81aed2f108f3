package badge

import com.dormeren.smartms.MainApplication
import preferences.PreferenceHelper

/**
 * The settings list's entry badge: shown until the user has opened the screen it points at
 * (SettingStorageFragment clears "setting_display_storage_badger_setting_fragment" when it stops).
 */
object SettingsBadgeHelper {

    @JvmStatic
    fun isBadgeSeen(): Boolean =
        !PreferenceHelper.getPreferences(MainApplication.context)
            .getBoolean("setting_display_storage_badger_setting_fragment", true)
}
