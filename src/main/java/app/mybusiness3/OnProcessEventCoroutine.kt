/*
 * Reacts to a process event based on whether the app is in the foreground. In the foreground it
 * defers to MyBusinessMainManager.getProcessSenderName. In the background, tagged processes are
 * only logged, and untagged ones get an auto-cancellation system notification.
 */
package app.mybusiness3

import android.content.Context
import android.util.Pair
import app.util.CommonUtil
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import notification.MyBusinessNotification
import notification.ProcessAutoCancellationNotification

suspend fun onProcessEventCoroutine(context: Context,process: STWProcess) {

            if (CommonUtil.isApplicationInForeground(context)) { // application is in foreground
                MyBusinessMainManager.getProcessSenderName(context, process)
            } else { // application is in background
                val tag: String? = process.tag
                // A null tag and an empty tag both count as untagged. Either one leads to the
                // notification branch.
                if (tag != null && !tag.isEmpty()) {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("MyBusinessMainManager", "onEvent"),
                        "MY_BUSINESS|NOTIFICATION",
                        "The process is Tagged"
                    )
                } else {
                    // A null label is shown as an empty string rather than skipping the
                    // notification.
                    val notificationData: MyBusinessNotification = ProcessAutoCancellationNotification(
                        process.processUUID, process.label ?: ""
                    )
                    notificationData.showNotification(context)
                }
            }
    }
