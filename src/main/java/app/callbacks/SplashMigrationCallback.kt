/*
 * Reacts to the start and end of a migration on the splash screen. When migration starts, it shows
 * a formatted title, starts SmartMsMainService with component 16, and launches
 * PreferencesMigrationTask on the IO dispatcher in the activity's lifecycle scope. When migration
 * completes, it stops services for component 16 and decides whether certain Crosscall devices
 * should open MainActivity on page 2. It then sends the user either to LoginActivity, after
 * clearing notifications, or to MainActivity. The shared value 16 links the service started in the
 * first callback to the stop call in the second.
 */
package app.callbacks

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Pair
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.main.ServiceManager2
import app.notification3.CallbackVisibilityNotification
import app.notification5.ValviRoSnoozeNotification
import preferences.PreferenceHelper
import app.util.CommonUtil
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.environment.migrations.IMigrationCallback
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.service.SmartMsMainService
import com.dormeren.smartms.ui.activity.LoginActivity
import com.dormeren.smartms.ui.activity.MainActivity
import com.dormeren.smartms.ui.activity.SplashScreenActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashMigrationCallback(private val activity: SplashScreenActivity) : IMigrationCallback {

    override fun onMigrationStarted() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("SplashScreenActivity", "onMigrationStarted"),
            "VOIP",
            "migration started")
        activity.binding.titleView.apply {
            // The title resource is a format pattern filled with the app name from
            // STWAccountManagerKt, which is given R.string.app_name as its second argument.
            text =
                java.lang.String.format(
                    activity.getString(R.string.migration_title),
                    STWAccountManagerKt.getAppName(activity, activity.getString(R.string.app_name))
                )
            visibility = View.VISIBLE
        }
        val startIntent = Intent(activity, SmartMsMainService::class.java)
        startIntent.action = SmartMsMainService.ACTION
        // Component 16 is the same value later passed to ServiceManager2.stopServices in
        // onMigrationCompleted.
        startIntent.putExtra("extra_component", 16)
        CommonUtil.startForegroundOrNormalService(activity, startIntent)
        // Dispatchers.IO keeps the preference work off the main thread, and lifecycleScope cancels
        // the coroutine if the activity is destroyed.
        activity.lifecycleScope.launch(Dispatchers.IO, block = PreferencesMigrationTask(activity, null) as suspend CoroutineScope.() -> Unit)
    }

    override fun onMigrationCompleted() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("SplashScreenActivity", "onMigrationCompleted"),
            "VOIP",
            "migration completed")
        ServiceManager2.stopServices(16)
        val isCompatibilityModeEnable = PreferenceHelper.getPreferences(activity)
            .getBoolean("crosscall_compatibility_button_action", true)
        STWLoggerHelper.LOGGER.i(
            Pair.create("SplashScreenActivity", "handleHardwarePTTButton"),
            "APPLICATION",
            "isCompatibilityModeEnable = $isCompatibilityModeEnable")
        val manufacturer = Build.MANUFACTURER
        // Stays null unless every condition below holds, and then no page extra is put on the
        // intent.
        var destinationPage: Int? = null
        // supported Crosscall models in compatibility mode open directly on page 2
        if ((manufacturer.equals("CROSSCALL", ignoreCase = true) && Build.MODEL.equals("Trekker-X4", ignoreCase = true)
                    || manufacturer.equals("CROSSCALL", ignoreCase = true) && Build.MODEL.equals("Core-X3", ignoreCase = true)
                    || manufacturer.equals("CROSSCALL", ignoreCase = true) && Build.MODEL.equals("ACTION-X3", ignoreCase = true))
            && isCompatibilityModeEnable) {
            // Example: a CROSSCALL Core-X3 with the preference unset and R.bool.lw_enabled true
            // gets destinationPage 2. The same device with lw_enabled false keeps null, as does a
            // Trekker-X4 whose stored preference is false.
            val isDemoEnabled = activity.resources.getBoolean(R.bool.lw_enabled)
            if (isDemoEnabled) {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SplashScreenActivity", "handleHardwarePTTButton"),
                    "APPLICATION",
                    "isForNorthwindDemo = $isDemoEnabled")
                destinationPage = 2
            }
        }
        // The page is computed before the account check but is only used on the MainActivity path,
        // so it has no effect when login is required.
        if (!STWAccountManager.getInstance().isUserAuthenticatedAndAccountSynced(activity)) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("SplashScreenActivity", "openMainScreenOrLoginScreen"),
                "APPLICATION",
                "Application is not active to return Login and close current activity!")
            CallbackVisibilityNotification.clearNotification()
            ValviRoSnoozeNotification.cancelSnoozeNotification()
            val manager = MainApplication.context
                    .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // cancelAll removes every remaining notification of the app after the two specific
            // ones have been cleared.
            manager.cancelAll()
            activity.startActivity(Intent(activity, LoginActivity::class.java))
            // finishAffinity closes this activity and those below it in the task with the same
            // affinity, so back does not lead into the old screens from the login screen.
            activity.finishAffinity()
        } else {
            STWLoggerHelper.LOGGER.d(
                Pair.create("SplashScreenActivity", "openMainScreenOrLoginScreen"),
                "APPLICATION",
                "destinationPage = $destinationPage")
            val intent = Intent(activity, MainActivity::class.java)
            // The page extra is added only when destinationPage is set, so MainActivity otherwise
            // receives no page extra at all.
            destinationPage?.let { intent.putExtra("page", it) }
            activity.startActivity(intent)
            activity.finish()
        }
    }
}
