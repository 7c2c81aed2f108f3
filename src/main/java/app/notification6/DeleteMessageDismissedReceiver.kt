/*
 * Handles the dismiss broadcast of a "message deleted" notification. It reads the thread id from
 * the "notification_data" extra and cancels the notification posted under tag "DELETE_MESSAGE"
 * with that id. It then unregisters itself on every path, so each registered instance handles one
 * broadcast.
 */
package app.notification6

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import app.notification4.cancelNotification

class DeleteMessageDismissedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent != null) {
            // The posting side uses the action "DELETE_NEW_MESSAGE_ACTION" plus the id, which
            // contains this substring, so it passes.
            if (intent.action?.contains("NEW_MESSAGE_ACTION", false) == true) {
                val data = intent.getStringExtra("notification_data")
                STWLoggerHelper.LOGGER.d(Pair.create("DeleteMessageNotificationKt", "NotificationDismissedReceiver"), "NOTIFICATION", "data = $data")
                data?.let {
                    val id = it.toInt()
                    cancelNotification(context, id, "DELETE_MESSAGE")
                }
            }
        } else {
            context.unregisterReceiver(this)
            return
        }
        context.unregisterReceiver(this)
    }

}
