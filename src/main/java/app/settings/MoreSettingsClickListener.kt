package app.settings

import android.content.Intent
import android.util.Pair
import android.view.View
import app.network.ViewBinder
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/** The settings list's "More settings" row: opens the "more features" screen. */
class MoreSettingsClickListener(private val fragment: SettingListFragment) : ViewBinder {
    override fun bindView(view: View?) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("SettingListFragment", "onSettingClicked"), "SETTINGS|SETTINGS_USER",
            " moreSettingsItem is pressed : "
        )
        fragment.startActivity(Intent(fragment.activity, MoreSettingsActivity::class.java))
    }
}
