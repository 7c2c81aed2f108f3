/*
 * Builds the content for a reminder notification about one upcoming service order, as a concrete
 * SchedulingNotification. The message text is worked out from how many whole minutes remain until
 * the order's scheduled start. Tapping the notification opens NotificationActivity with the order
 * id as an extra. The tag is the order id and the id is a shared constant, so each order gets its
 * own slot.
 */
package com.dormeren.smartms.scheduling.ui.notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.dormeren.smartms.R
import com.dormeren.smartms.scheduling.ui.activity.NotificationActivity
import com.dormeren.smartms.schedulingcore.domain.api.model.ServiceOrder

class ReminderNotification(private val mServiceOrder: ServiceOrder) : SchedulingNotification()
{

    override fun getContentTitle(context: Context): String? = null

    override fun getContentText(context: Context): String
    {
        // Both times are cut to whole minutes before subtracting. For example, a start at
        // 7,200,000 ms (minute 120) and now at 3,659,000 ms (minute 60) gives 60. A start that has
        // already passed gives a negative count.
        val minutesLeft = (mServiceOrder.scheduledStartDate / (60 * 1000) - System.currentTimeMillis() / (60 * 1000)).toInt()

        return when (minutesLeft)
        {
            // Only exactly 60 gets the one-hour wording. For example, 61 or 59 falls to the
            // generic message, which is passed the number.
            60 ->
                context.getString(R.string.message_service_order_reminder_one_hour_notification, mServiceOrder.title)
            else ->
                context.getString(R.string.message_service_order_reminder_notification, mServiceOrder.title, minutesLeft)
        }
    }

    override fun getPendingIntent(context: Context): PendingIntent
    {
        val activityIntent = Intent(context, NotificationActivity::class.java)
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activityIntent.putExtra(SchedulingNotification.EXTRA_SERVICE_ORDER_ID, mServiceOrder.id)
        // Extras do not make intents distinct, so the order id as action gives each order its own
        // PendingIntent under the shared request code. FLAG_UPDATE_CURRENT then refreshes only
        // that order's extras.
        activityIntent.action = mServiceOrder.id.toString()
        return PendingIntent.getActivity(context, REQUEST_CODE_REMINDER, activityIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    override fun getChannelId(): String = SERVICE_ORDER_CHANNEL_ID

    override fun getChannelName(context: Context): String = context.getString(R.string.channel_name_appointment)

    /**
     * Notifications are keyed on tag plus id, so with a fixed id the per-order tag keeps reminders
     * for different orders apart.
     */
    override fun getNotificationTag(): String = mServiceOrder.id.toString()

    override fun getNotificationId(): Int = SERVICE_ORDER_REMINDER_NOTIFICATION_ID

    companion object
    {

        const val SERVICE_ORDER_CHANNEL_ID = "RemindersChannel"
        const val SERVICE_ORDER_REMINDER_NOTIFICATION_ID = 10
        // Differs from the request code used by ServiceOrderNotification.
        const val REQUEST_CODE_REMINDER = 100000
    }
}
