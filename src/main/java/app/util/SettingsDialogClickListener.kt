/*
 * Reacts to a dialog button by opening a settings screen or by ending the process form. Kind 0
 * serves the notification-disabled dialog: fullScreen chooses between the full screen intent
 * settings and the app notification settings, and both are addressed through the package name. Any
 * other kind treats context as the process form activity, and there fullScreen chooses between
 * discarding the process through its view model and simply finishing.
 */
package app.util

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Pair
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity
import app.processform.ProcessFormAction
import kotlinx.coroutines.launch

/**
 * fullScreen means different things by kind: for kind 0 it chooses which settings screen opens,
 * and for other kinds it decides whether the process is deleted before leaving.
 */
class SettingsDialogClickListener(
    val context: Context,
    val kind: Int,
    val fullScreen: Boolean
) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        when (this.kind) {
            0 -> {
                val delegate = STWLoggerHelper.LOGGER
                delegate.i(
                    Pair.create("NotificationUtilKt", "showNotificationDisabledDialog"),
                    "APPLICATION",
                    "Positive button is clicked, open app setting"
                )
                if (this.fullScreen) {
                    // Below API 34 a full screen request only logs the click and opens nothing.
                    if (Build.VERSION.SDK_INT >= 34) {
                        delegate.d(
                            Pair.create("IntentUtilIKtImpl", "openApplicationFullscreenNotificationSettings"),
                            "NOTIFICATION",
                            "open Application Full screen notification Settings"
                        )
                        val context: Context = this.context
                        val packageName: String? = context.getPackageName()
                        if (packageName != null) {
                            val intent = Intent("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT")
                            // The package URI points the settings screen at this application.
                            intent.setData(Uri.fromParts("package", packageName, null as String?))
                            intent.setFlags(268435456)
                            context.startActivity(intent)
                        } else {
                            delegate.d(
                                Pair.create("IntentUtilIKtImpl", "openApplicationFullscreenNotificationSettings"),
                                "NOTIFICATION",
                                "Abort operation PackageName is null"
                            )
                        }
                    }
                } else {
                    delegate.d(
                        Pair.create("IntentUtilKt", "openApplicationDetailsSettings"),
                        "NOTIFICATION",
                        "open Application Details Settings"
                    )
                    val context2: Context = this.context
                    val packageName2: String? = context2.getPackageName()
                    if (packageName2 != null) {
                        var intent2: Intent
                        // From API 26 the notification settings screen takes the package as an
                        // extra, and older versions open the application details screen through a
                        // package URI instead.
                        if (Build.VERSION.SDK_INT >= 26) {
                            intent2 = Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                            intent2.putExtra("android.provider.extra.APP_PACKAGE", packageName2)
                        } else {
                            intent2 = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                            intent2.setData(Uri.fromParts("package", packageName2, null as String?))
                        }
                        intent2.setFlags(268435456)
                        context2.startActivity(intent2)
                    } else {
                        delegate.d(
                            Pair.create("IntentUtilKt", "openApplicationDetailsSettings"),
                            "NOTIFICATION",
                            "Abort operation PackageName is null"
                        )
                    }
                }
            }

            else -> {
                // Every kind other than 0 casts context to the process form activity, so for those
                // kinds the listener must be built with that activity.
                val processFormActivity = this.context as ProcessFormActivity
                STWLoggerHelper.LOGGER.i(
                    Pair.create("ProcessFormActivity", "onBackPressed"),
                    "MY_BUSINESS",
                    "No save dialog clicked"
                )
                if (this.fullScreen) {
                    val viewModel = processFormActivity.viewModel
                    // The ProcessFormAction built with 9 is handed to deleteProcess, which runs as
                    // a coroutine in the view model scope; the return skips the direct finish
                    // below.
                    val onDiscarded = ProcessFormAction(processFormActivity, 9)
                    viewModel.viewModelScope.launch {
                        viewModel.deleteProcess(processFormActivity, onDiscarded)
                    }
                    return
                }
                processFormActivity.finish()
            }
        }
    }
}
