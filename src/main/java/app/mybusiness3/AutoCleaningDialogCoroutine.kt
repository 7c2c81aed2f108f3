/*
 * Reacts to an auto-cleaning event, but only while the ask preference is on. In the foreground it
 * shows the retention-period dialog; otherwise it posts a notification. For retention events the
 * notification text includes the retention period from the settings API, and other events get
 * empty text.
 */
package app.mybusiness3

import com.dormeren.smartms.R

import android.content.Context
import app.util.CommonUtil
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWMyBusinessSettingsApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessAutoCleaning
import notification.ProcessAutoCleaningNotification
import preferences.PreferenceHelper

suspend fun autoCleaningDialogCoroutine(
    context: Context,
    autoCleaning: MyBusinessProcessAutoCleaning
) {
    // Acts only when the ask preference is true, which is its default; nothing happens once it
    // is turned off.
    if (PreferenceHelper.getPreferences(context).getBoolean("ask_process_auto_cleaning_dialog", true)) {
        if (CommonUtil.isApplicationInForeground(context)) {
            MyBusinessMainManager.showRetentionPeriodDialog(
                context,
                autoCleaning.isForRetention
            )
        } else {
            // The period is read only on the notification path, because the dialog path passes
            // just the retention flag.
            val retentionPeriod = STWMyBusinessSettingsApi.getRetentionPeriod(context)
            ProcessAutoCleaningNotification(
                if (autoCleaning.isForRetention) context.getString(R.string.process_auto_cleaning_settings_notification_content, retentionPeriod.toString()) else "",
                autoCleaning.isForRetention
            ).showNotification(context)
        }
    }
}
