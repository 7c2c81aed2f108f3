/*
 * Shows the launch splash and keeps it visible while the SDK reports an upgrade. It also switches
 * the calling launcher and dialer activities on or off from a boolean resource. onCreate chooses a
 * splash controller by API level and installs it before the base class and layout are set up. It
 * then attaches the keep-on-screen condition and registers a migration callback with the SDK
 * singleton. On pause the snooze dialog is dismissed, and on resume this activity is reported to
 * the application.
 */
package com.dormeren.smartms.ui.activity

import android.content.ComponentName
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Pair
import app.callbacks.SplashMigrationCallback
import app.callbacks.ViewActionCallback
import databinding.ActivityLoginTitleBinding
import alarm.audio.ValviRoSnoozeController
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.common.security.activity.OpenIdActivity
import com.dormeren.smartms.lib.core.api.SmartMsSDK
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import splash.SplashScreenController
import splashcompat.SplashScreenController31

/**
 * Splash screen, kept on screen while the SDK is upgrading.
 * Also enables or disables the calling launcher and dialer entry points depending on the
 * simplified telephony setting.
 */
class SplashScreenActivity : OpenIdActivity() {

    lateinit var binding: ActivityLoginTitleBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        // API 31 and above get SplashScreenController31 and older versions get the base
        // SplashScreenController; both are then driven through the same install and
        // setKeepOnScreenCondition calls.
        val splashScreen: SplashScreenController = if (Build.VERSION.SDK_INT >= 31) {
            SplashScreenController31(this)
        } else {
            SplashScreenController(this)
        }
        splashScreen.install()
        super.onCreate(savedInstanceState)
        binding = ActivityLoginTitleBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The upgrading flag is read once here and handed to the keep-on-screen callback.
        val isSdkUpgrading = SmartMsSDK.getInstance().isSDKUpgrading
        splashScreen.setKeepOnScreenCondition(ViewActionCallback(0, isSdkUpgrading))
        SmartMsSDK.getInstance().listenToSDKMigration(SplashMigrationCallback(this))

        val isSimplifiedTelephonyEnabled = resources.getBoolean(R.bool.simplified_telephony_enabled)
        STWLoggerHelper.LOGGER.i(
            Pair.create<String, String>(CLASS_TAG, "checkSimplifiedTelephonyFeature"),
            "APPLICATION",
            "isSimplifiedTelephonyEnabled = $isSimplifiedTelephonyEnabled"
        )
        // Both component names below receive this same state, so the two entry points are always
        // enabled or disabled together, and the setting is reapplied on every onCreate.
        val state = if (isSimplifiedTelephonyEnabled) {
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        } else {
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        }
        val activityLauncher = ComponentName(this, "com.dormeren.smartms.LauncherCallingActivity")
        val activityDialer = ComponentName(this, "com.dormeren.smartms.DialerCallingActivity")
        // DONT_KILL_APP asks PackageManager not to stop the app process when a component's enabled
        // state changes.
        packageManager.setComponentEnabledSetting(activityLauncher, state, PackageManager.DONT_KILL_APP)
        packageManager.setComponentEnabledSetting(activityDialer, state, PackageManager.DONT_KILL_APP)
    }

    override fun onPause() {
        ValviRoSnoozeController.getInstance().dismissDialog()
        super.onPause()
    }

    override fun onResume() {
        // The ?. call skips registration when the application instance is null.
        MainApplication.instance?.setCurrentActivity(this)
        super.onResume()
    }

    override fun shouldApplyBottomPadding(): Boolean {
        return false
    }

    override fun applyEdgePadding(left: Int, top: Int, right: Int, bottom: Int) {
        window.decorView.setPadding(left, top, right, bottom)
    }

    companion object {
        private const val CLASS_TAG = "SplashScreenActivity"
    }
}
