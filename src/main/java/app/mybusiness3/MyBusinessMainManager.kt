/*
 * Central helpers for process notifications and dialogs. showProcessNotification drops tagged
 * processes and the user's opt-out, then builds a ProcessNotification from the label, a sender
 * name from resolveSenderName, a timestamp and an icon from loadTemplateIcon. The dialog helpers
 * show nothing without a context or a foreground activity. The object holds one coroutine scope
 * that is shared across the app and that ProcessUpdatedHandler uses for background work.
 */
package app.mybusiness3

import com.dormeren.smartms.R

import android.content.Context
import android.graphics.Bitmap
import android.util.Pair
import app.config7.AppConfig
import com.dormeren.smartms.MainApplication
import app.util.BitmapUtil
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWMyBusinessSettingsApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import dialogs.DialogHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import notification.ProcessNotification
import preferences.PreferenceHelper

object MyBusinessMainManager {
    /**
     * SupervisorJob keeps one failing launched coroutine from cancelling the others, and
     * Dispatchers.Default keeps that work off the main thread.
     */
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    var notificationDisposable: Disposable? = null

    /**
     * Gives the same result as resolveSenderName, but runs it on the main dispatcher.
     */
    suspend fun getProcessSenderName(context: Context, process: STWProcess) =
        withContext(Dispatchers.Main) { resolveSenderName(context, process) }


    suspend fun showProcessNotification(context: Context, process: STWProcess, notificationType: Int) {
        // Tagged processes get no notification here; ProcessUpdatedHandler passes them to
        // MyRulesManager instead.
        if (!process.tag.isNullOrEmpty()) {
            STWLoggerHelper.LOGGER.i(
                Pair.create("MyBusinessMainManager", "handleNotification"),
                "MY_BUSINESS|NOTIFICATION",
                "The Process is Tagged"
            )
            return
        }
        // This is the user's opt-out. If the key was never set, AppConfig.enableCallerId decides
        // the default.
        if (!PreferenceHelper.getPreferences(context).getBoolean("setting_notification_enable_my_business_notification", AppConfig.enableCallerId)) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("MyBusinessMainManager", "handleNotification"),
                "MY_BUSINESS|NOTIFICATION",
                " my business notification is disabled, process notification won't be shown"
            )
            return
        }


        val uuid = process.processUUID
        val label = process.label ?: ""
        val senderName = resolveSenderName(context, process)
        // Falls back to the current time when the process has no last update date, so the
        // notification always has a timestamp.
        val receivingDate = process.lastUpdateDate?.toLong() ?: System.currentTimeMillis()
        val bitmap = loadTemplateIcon(context, process)

        ProcessNotification(
            processUuid = uuid,
            processName = label,
            senderName = senderName,
            timestamp = receivingDate,
            largeIcon = bitmap,
            actionTag = notificationType
        ).showNotification(context)
    }

    suspend fun showRetentionPeriodDialog(context: Context, hasExistingRetentionDate: Boolean) {
        val retentionPeriod = STWMyBusinessSettingsApi.getRetentionPeriod(context)
        val message =
            if (hasExistingRetentionDate)
                // The message is filled, with the period inserted as text, only when a retention
                // date already exists; otherwise it is empty.
                context.getString(R.string.mybusiness_retentionPeriodExpiredMsg, retentionPeriod.toString())
            else ""

        val errorDialogState = RetentionDialogState(context)
        withContext(Dispatchers.Main) {
            app.dialog.DialogHelper.showAskAgainDialog(
                context,
                context.getString(R.string.mybusiness_retentionPeriodExpiredTitle),
                message,
                R.string.stw_global_updateAppCall,
                0,
                R.string.dialog_global_ask_again_message, true,
                errorDialogState
            )
        }
    }

    /**
     * Compares the sender number with the own contact's international number; for example, both
     * "+4912345" give the localized "me" string. Otherwise it falls back to the sender name, then
     * the sender number, then "", so the result is never null, even when the own contact is
     * unknown.
     */
    suspend fun resolveSenderName(context: Context, process: STWProcess): String {
        val phone = STWContactApi.getMyContactSuspended(context)?.phone
        return if (phone != null && process.senderNumber == phone.internationalNumber) {
            context.getString(R.string.mybusiness_me)
        } else {
            process.senderName ?: process.senderNumber ?: ""
        }
    }

    /**
     * The in-app form of the last-repeat notification (ProcessLastRepeatNotification), shown while
     * the app is in the foreground: the same title (the process label) and text, on the activity
     * in front, with one button that closes it. Nothing is shown when no activity is in front.
     */
    fun showProcessRecurrenceAlert(context: Context, process: STWProcess) {
        // A finishing activity is treated like no activity, so the dialog is never attached to a
        // closing window.
        val activity = MainApplication.instance.getCurrentActivity()
        if (activity == null || activity.isFinishing) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("MyBusinessMainManager", "showProcessRecurrenceAlert"),
                "MY_BUSINESS|NOTIFICATION",
                "no activity in front, last repeat alert not shown"
            )
            return
        }
        val label = process.label ?: ""
        app.dialog.DialogHelper.showDialog(
            activity,
            label,
            String.format(context.getString(R.string.my_business_notification_text_last_repeat_process), label),
            R.string.ok,
            0,
            0,
            true,
            null,
            null
        )
    }

    fun loadTemplateIcon(context: Context, process: STWProcess): Bitmap {
        // Uses the template icon when the URI loads to a bitmap; a null result falls back to the
        // bundled workflow drawable.
        return BitmapUtil.loadBitmapFromUri(context, process.getTemplateIconUri(1))
            ?: BitmapUtil.getBitmapFromResource(R.drawable.mybusiness_icon_workflow_notification, context)
    }
}
