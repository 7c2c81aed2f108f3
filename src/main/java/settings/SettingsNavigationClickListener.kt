package settings

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dormeren.smartms.R
import com.dormeren.smartms.scheduling.ui.activity.SettingsActivity
import preferences.PreferenceHelper

/**
 * Lets the user choose the navigation app (Google Maps or Waze): the choice is stored under
 * "map_navigation_app" and shown in the settings screen's navigation app label.
 */
class SettingsNavigationClickListener(private val activity: SettingsActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val apps = SettingsActivity.NavigationApp.values()
        val labels = apps.map { activity.getString(labelOf(it)) }.toTypedArray()
        val current = PreferenceHelper.getInstance(activity)
            .getString("map_navigation_app", SettingsActivity.NavigationApp.GOOGLE_MAP.value)
        AlertDialog.Builder(activity)
            .setTitle(R.string.nav_options_popup_title)
            .setSingleChoiceItems(labels, apps.indexOfFirst { it.value == current }) { dialog, which ->
                val app = apps[which]
                PreferenceHelper.getInstance(activity).putString("map_navigation_app", app.value)
                activity.mBinding.navigationAppText.setText(labelOf(app))
                dialog.dismiss()
            }
            .show()
    }

    private fun labelOf(app: SettingsActivity.NavigationApp): Int = when (app) {
        SettingsActivity.NavigationApp.GOOGLE_MAP -> R.string.navigation_app_google_map
        SettingsActivity.NavigationApp.WAZE -> R.string.navigation_app_waze
    }
}
