/*
 * Base receiver that builds a notification from hooks a subclass supplies and refreshes it on each
 * broadcast. onReceive is final, so subclasses provide only the id, pending intent, text and setup
 * steps.
 */
package notification2

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import app.util.version.NotificationHelper

abstract class NotificationDismissedReceiver : BroadcastReceiver() {

    companion object {
        const val DEFAULT_ID = 0
    }

    lateinit var notification: NotificationHelper

    abstract fun getNotificationId(): Int

    abstract fun createPendingIntent(context: Context): PendingIntent

    abstract fun getNotificationText(context: Context): String

    abstract fun setUpNotification(context: Context)

    final override fun onReceive(context: Context?, intent: Intent?) {
        STWLoggerHelper.LOGGER.d(Pair.create("NotificationDismissedBroadcastReceiver", "onReceive"), "ForegroundService", "onReceive")
        context?.let {
            // The helper is built only on the first broadcast this instance gets with a non-null
            // context, and later broadcasts reuse it.
            if (!this::notification.isInitialized) {
                val notificationId = getNotificationId()
                val pendingIntent = createPendingIntent(it)
                val notificationText = getNotificationText(it)
                notification = NotificationHelper(context, notificationId, notificationText, pendingIntent)
            }
            setUpNotification(context)
        }
    }

    /**
     * Call this only after onReceive has run with a non-null context; before that the lateinit
     * field is unset and reading it throws.
     */
    fun dismiss(context: Context) {
        notification.cancel(context)
    }

}
