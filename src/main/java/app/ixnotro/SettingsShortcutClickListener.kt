/*
 * Opens SettingActivity after a debounced click. The action given at construction chooses the
 * extras: 0 sends the options fragment key with a geolocation section, and any other value sends
 * the accessories fragment key.
 */
package app.ixnotro

import android.app.Activity
import android.content.Intent
import android.view.View
import app.pagetab.OnClickHandler
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.ui.activity.SettingActivity

class SettingsShortcutClickListener(private val action: Int) : OnClickHandler() {
    override fun onDebouncedClick(view: View) {
        when (action) {
            0 -> {
                Intent(view.context, SettingActivity::class.java).apply {
                    putExtra("fragment_key", "options")
                    putExtra("section", "geolocation")
                    // The activity is read here, so it may differ from the view context used as the
                    // intent context.
                    MainApplication.instance!!.currentActivity?.startActivity(this)
                }
            }
            else -> {
                Intent(view.context, SettingActivity::class.java).apply {
                    putExtra("fragment_key", "accessories_fragment")
                    // Nothing starts when currentActivity is null. The !! throws if
                    // MainApplication.instance is null.
                    MainApplication.instance!!.currentActivity?.startActivity(this)
                }
            }
        }
    }
}
