package pellanor

import android.view.View
import app.settings.SettingOptionsFragment

/**
 * Main-thread update of the settings' geolocation row (kind 8 of the R8-merged
 * [DradaVoCalibrationTask], body unchanged), posted by SettingOptionsFragment once the tracking
 * rules are known: the tracking rule row is always shown, the geolocation toggle only when
 * [flag] is true.
 */
class GeolocationRowVisibilityTask(val target: Any?, val flag: Boolean) : Runnable {

    override fun run() {
        val settingsFragment = target as SettingOptionsFragment
        // The tracking rule is always shown. The geolocation toggle is shown only when
        // flag is true.
        settingsFragment.mGeolocationRow.visibility = View.VISIBLE
        if (flag) {
            settingsFragment.mGeolocationButton.visibility = View.VISIBLE
        } else {
            settingsFragment.mGeolocationButton.visibility = View.GONE
        }
    }
}
