/*
 * Shows the settings screen with an up button and the chosen map navigation app, read from
 * preferences under map_navigation_app with Google Maps as the default; tapping that text is
 * handled by SettingsNavigationClickListener.
 */
package com.dormeren.smartms.scheduling.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import databinding.SettingsBinding
import preferences.PreferenceHelper
import com.dormeren.smartms.R
import settings.SettingsNavigationClickListener

class SettingsActivity : AppCompatActivity() {

    companion object {
        const val NO_FLAGS = 0
    }

    lateinit var mBinding: SettingsBinding

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        mBinding = SettingsBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        supportActionBar?.apply {
            setTitle(R.string.nav_options_popup_title)
            setDisplayHomeAsUpEnabled(true)
        }
        val appPreferences = PreferenceHelper.getInstance(this)
        val selectedNavigationApp = appPreferences.getString(
            "map_navigation_app",
            NavigationApp.GOOGLE_MAP.value
        )
        // A stored value matching neither enum entry leaves the text as the layout sets it.
        when (selectedNavigationApp) {
            NavigationApp.GOOGLE_MAP.value -> {
                mBinding.navigationAppText.setText(R.string.navigation_app_google_map)
            }
            NavigationApp.WAZE.value -> {
                mBinding.navigationAppText.setText(R.string.navigation_app_waze)
            }
        }
        mBinding.navigationAppText.setOnClickListener(SettingsNavigationClickListener(this))
    }


    /**
     * Up in the action bar acts like back and reports the event as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * value is the exact string kept in preferences and compared in onCreate.
     */
    enum class NavigationApp(val value: String) {
        GOOGLE_MAP("Google Maps"), WAZE("WAZE")
    }
}
