/*
 * Turns an overdue or due event into a process notification. It returns early with a debug log
 * when the business-notification setting is off; that setting defaults to the app config value.
 * Otherwise it loads the process by UUID, picks the notification type from the overdue flag, and
 * shows a notification with label, sender name, timestamp and template icon. An unknown UUID shows
 * nothing.
 */
package app.mybusiness3

import android.content.Context
import android.util.Pair
import app.config7.AppConfig
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessOverDue
import notification.ProcessNotification
import preferences.PreferenceHelper

suspend fun overDueNotificationCoroutine(
    context: Context,
    overDueNotification: MyBusinessProcessOverDue
) {
    if (!PreferenceHelper.getPreferences(context)
            .getBoolean("setting_notification_enable_my_business_notification", AppConfig.enableCallerId)
    ) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("MyBusinessMainManager", "onEvent"),
            "MY_BUSINESS|NOTIFICATION",
            "My business notification is disabled, process notification won't be shown"
        )
        return
    }
    STWProcessApi.getProcessByUUID(context, overDueNotification.processUUID)?.let { process ->
        // Notification type: 5 for an overdue process, 6 for a due one
        (if (overDueNotification.isOverDue) {
            5
        } else {
            6
        }).let { notificationType ->

            ProcessNotification(
                process.processUUID,
                process.label ?: "",
                MyBusinessMainManager.resolveSenderName(context, process),
                notificationType,
                (if (process.lastUpdateDate != null) process.lastUpdateDate!!.toLong() else System.currentTimeMillis()),
                MyBusinessMainManager.loadTemplateIcon(context, process)
            ).showNotification(context)
        }
    }
}
