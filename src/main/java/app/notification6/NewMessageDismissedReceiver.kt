/*
 * Handles the dismiss broadcast of a new-message notification. It takes the thread id from the
 * "notification_data" extra, drops that id from NewMessageNotification.notificationIds and cancels
 * the "NEW_MESSAGE" notification with it. It unregisters itself after any broadcast, including a
 * null intent.
 */
package app.notification6

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import app.notification4.cancelNotification

class NewMessageDismissedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent != null) {
            if (intent.action?.contains("NEW_MESSAGE_ACTION", false) == true) {
                val data = intent.getStringExtra("notification_data")
                STWLoggerHelper.LOGGER.d(Pair.create("NewMessageNotificationKt", "NotificationDismissedReceiver"), "NOTIFICATION", "data = $data")
                data?.let {
                    // Keeps the shared set limited to ids whose notifications the user has not
                    // dismissed.
                    NewMessageNotification.notificationIds.remove(it.toInt())
                    val id = it.toInt()
                    cancelNotification(context, id, "NEW_MESSAGE")
                }

            }
        } else {
            context.unregisterReceiver(this)
            return
        }
        context.unregisterReceiver(this)
    }


}
