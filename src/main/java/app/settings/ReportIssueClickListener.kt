/*
 * Handles the report-issue button, which can first send the user to the update screen and then
 * goes on to the log report. When new-version notifications are on, the store version and revision
 * are parsed to integers and compared with the version and revision literals written into this
 * method. A newer store revision launches UpdateVersionActivity. A stored preference decides
 * whether the report goes through a confirmation dialog or straight to EmailSender.
 */
package app.settings

import logging.LogHelper
import text.StringFormatter
import com.dormeren.smartms.R

import android.content.Context
import android.content.Intent
import android.util.Pair
import android.view.View
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.UpdateVersionActivity
import app.util.StringUtils
import app.util.EmailSender
import app.settings.DialogButtonClickListener
import app.util.DialogActionListener
import app.dialog.DialogHelper
import app.config7.AppConfig
import preferences.PreferenceHelper

class ReportIssueClickListener(val context: Context) : View.OnClickListener {

    override fun onClick(v: View) {
        val newAppVersionNotificationEnabled = STWAccountManager.getInstance().isNewAppVersionNotificationEnabled(context)
        LogHelper.logValue("displayUpgradeNotification = ", newAppVersionNotificationEnabled, STWLoggerHelper.LOGGER,
                Pair.create("ContactUsImpl", "onClick"), "APPLICATION")
        if (newAppVersionNotificationEnabled) {
            run {
                val appStoreRevision = STWAccountManager.getInstance().getAppRevision(context)
                val appStoreVersion = STWAccountManager.getInstance().getAppVersion(context)
                STWLoggerHelper.LOGGER.i(Pair.create("ContactUsImpl", "onClick"), "APPLICATION", "currentVersion = 4.2.6, appStoreVersion = $appStoreVersion, currentRevision = 144109, appStoreRevision = $appStoreRevision")
                try {
                    // A null or empty value counts as 0, so an empty store revision never exceeds
                    // 144109 and the update screen stays closed.
                    val intRevision = if (!StringUtils.isNullOrEmpty(appStoreRevision)) StringUtils.extractDigits(appStoreRevision)!!.toInt() else 0
                    val intAppStoreVersion = if (!StringUtils.isNullOrEmpty(appStoreVersion)) StringUtils.extractDigits(appStoreVersion)!!.toInt() else 0
                    val intCurrentVersion = if (!StringUtils.isNullOrEmpty("4.2.6")) StringUtils.extractDigits("4.2.6")!!.toInt() else 0
                    // Both tests must hold. For example, store revision 144110 with a store
                    // version number not below the current one launches the screen, while a store
                    // revision equal to 144109 does not.
                    if (intAppStoreVersion >= intCurrentVersion) {
                        if (intRevision > 144109) {
                            STWLoggerHelper.LOGGER.d(Pair.create("ContactUsImpl", "onClick"), "APPLICATION", "The application is not up to date")
                            val updateIntent = Intent(context, UpdateVersionActivity::class.java).also {
                                it.putExtra("extra_upgrade_show_again_visible", false)
                            }
                            // Starting the activity does not end this click, so the report dialog
                            // or email below still follows.
                            context.startActivity(updateIntent)

                        }
                    }
                } catch (e: NumberFormatException) {
                    // A parse failure is only logged, and the report flow below still runs.
                    STWLoggerHelper.LOGGER.e(Pair.create("ContactUsImpl", "onClick"), e, "APPLICATION", "unable to parse app store version ")
                }
            }

        }
        STWLoggerHelper.LOGGER.d(Pair.create("ContactUsImpl", "onClick"), "APPLICATION", "send Report")
        val sharedPref = PreferenceHelper.getInstance(context)
        // The preference falls back to AppConfig.enableDeliveryReports when unset. When it is
        // true, the user confirms first, and DialogActionListener receives this listener and code
        // 7.
        if (sharedPref.getBoolean("setting_send_logs_display", AppConfig.enableDeliveryReports)) {
            DialogHelper.showConfirmDialog(context,
                    R.string.setting_section_report_dialog_log_title,
                    R.string.setting_section_report_dialog_log_message,
                    R.string.dialog_button_yes,
                    R.string.dialog_button_cancel, true,
                    DialogActionListener(this, 7),
                    DialogButtonClickListener(17))
        } else {
            // Without the confirmation the report is sent at once, with null as the second
            // argument.
            val send = EmailSender()
            send.sendReport(context, null)
        }
    }
}
