/*
 * Decides whether a repeating process should get its last-repeat handling, and then hands it to
 * processLastRepeatNotification on the main dispatcher. The user setting is checked first, so a
 * disabled setting skips the process lookup entirely. A process that is found but not marked as
 * repeating returns quietly without a log entry. A missing process and a disabled setting each
 * write one log line.
 */
package app.mybusiness3

import android.content.Context
import android.util.Pair
import app.config7.AppConfig
import preferences.PreferenceHelper
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun handleLastRepeatProcessCoroutine(context: Context, processUuid: String, notificationsEnabled: Boolean) {
        // When the key has never been stored, AppConfig.enableCallerId decides, so the default
        // follows app configuration rather than a fixed true or false.
        val notificationEnableMyBusiness = PreferenceHelper.getPreferences(context)
                .getBoolean("setting_notification_enable_my_business_notification",
                    AppConfig.enableCallerId)
        if (notificationEnableMyBusiness) {
            val process = STWProcessApi.getProcessByUUID(context, processUuid)
            if (process != null) {
                if (process.repeat) {
                    // Both flags are copied out here so they can be logged and then passed
                    // separately from the process object.
                    val lastRepeat: Boolean = process.lastRepeat
                    val syncLastRepeatRead: Boolean = process.syncLastRepeatRead
                    STWLoggerHelper.LOGGER.d(Pair.create("MyBusinessMainManager", "handleLastRepeatProcessNotification"),
                            "MY_BUSINESS|NOTIFICATION",
                            " my business notification last repeat process :$lastRepeat")
                    STWLoggerHelper.LOGGER.d(Pair.create("MyBusinessMainManager", "handleLastRepeatProcessNotification"),
                            "MY_BUSINESS|NOTIFICATION",
                            " my business notification isSyncLastRepeatRead process :$syncLastRepeatRead")
                    // The lookup and logging stay on the caller's dispatcher. Only the decision
                    // and display step runs on Dispatchers.Main.
                    withContext(Dispatchers.Main) {processLastRepeatNotification(lastRepeat, syncLastRepeatRead, context, notificationsEnabled, processUuid, process)}
                }
            } else {
                STWLoggerHelper.LOGGER.w(Pair.create("MyBusinessMainManager", "handleLastRepeatProcessNotification"),
                        "MY_BUSINESS|NOTIFICATION",
                        " could not handle notification for a null process")
            }
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create("MyBusinessMainManager", "handleLastRepeatProcessNotification"),
                    "MY_BUSINESS|NOTIFICATION",
                    " my business notification is disabled, process notification won't be shown")
        }
    }
