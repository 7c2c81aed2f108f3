/*
 * Defines the shared shape of a scheduling notification. Subclasses supply the text, tap intent,
 * channel and the tag/id pair. Priority, small icon and auto-cancel are fixed here for every
 * subclass.
 */
package com.dormeren.smartms.scheduling.ui.notification

import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import com.dormeren.smartms.R

abstract class SchedulingNotification
{
    val priority = NotificationCompat.PRIORITY_MAX
    val smallIcon = R.drawable.ic_smartms

    abstract fun getContentTitle(context: Context): String?

    abstract fun getContentText(context: Context): String?

    abstract fun getPendingIntent(context: Context): PendingIntent

    abstract fun getChannelId(): String

    abstract fun getChannelName(context: Context): String

    abstract fun getNotificationTag(): String

    abstract fun getNotificationId(): Int

    val isAutoCancelable = true

    companion object
    {
        // Both subclasses store the service order id under this key in their activity intent.
        const val EXTRA_SERVICE_ORDER_ID = "extra_service_order_id"
    }
}
