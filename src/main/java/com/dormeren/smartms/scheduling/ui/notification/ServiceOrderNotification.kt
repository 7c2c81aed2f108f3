/*
 * Builds the notification shown when a service order changes. The change is given by an integer
 * action code, and each order/action pair gets its own text, tap intent and notification slot. The
 * content text comes from a string resource that may hold HTML markup, rendered down to plain
 * text. Tapping opens NotificationActivity with the order id as an extra.
 */
package com.dormeren.smartms.scheduling.ui.notification

import androidx.core.text.HtmlCompat
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.dormeren.smartms.R
import com.dormeren.smartms.scheduling.ui.activity.NotificationActivity
import com.dormeren.smartms.schedulingcore.domain.api.model.ServiceOrder

class ServiceOrderNotification(
        private val mServiceOrder: ServiceOrder,
        private val mAction: Int
) : SchedulingNotification()
{
    override fun getContentTitle(context: Context): String?
    {
        return null
    }

    override fun getContentText(context: Context): String?
    {
        var contentText: String? = null
        // Codes 1 to 4 select the assigned, unassigned, updated and deleted messages. Any other
        // code leaves the text null.
        when (mAction)
        {
            // Flag 0 is the legacy HTML mode; toString drops the formatting spans and keeps only
            // the visible text.
            1 ->
                contentText = HtmlCompat.fromHtml(context.getString(R.string.messages_you_were_assigned, mServiceOrder.title), 0).toString()
            2 ->
                contentText = HtmlCompat.fromHtml(context.getString(R.string.messages_you_were_unassigned, mServiceOrder.title), 0).toString()
            3 ->
                contentText = HtmlCompat.fromHtml(context.getString(R.string.message_service_order_updated, mServiceOrder.title), 0).toString()
            4 -> contentText = HtmlCompat.fromHtml(context.getString(R.string.message_service_order_deleted, mServiceOrder.title), 0).toString()
        }
        return contentText
    }

    override fun getPendingIntent(context: Context): PendingIntent
    {
        val activityIntent = Intent(context, NotificationActivity::class.java)
        activityIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        activityIntent.putExtra(SchedulingNotification.EXTRA_SERVICE_ORDER_ID, mServiceOrder.id)
        // The action combines order id and action code, e.g. id 42 with code 3 gives "423". This
        // keeps PendingIntents for different order/action pairs from replacing each other's extras
        // under the shared request code.
        activityIntent.action = mServiceOrder.id.toString() + mAction
        return PendingIntent.getActivity(context, REQUEST_CODE_NOTIFICATION, activityIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    override fun getChannelId(): String = SCHEDULING_CHANNEL_ID

    override fun getChannelName(context: Context): String = context.getString(R.string.channel_name_appointment)

    /**
     * Uses the same id-plus-code string as the intent action, so a second event of the same kind
     * for an order replaces the first. Different kinds stay separate.
     */
    override fun getNotificationTag(): String = mServiceOrder.id.toString() + mAction

    override fun getNotificationId(): Int = SERVICE_ORDER_NOTIFICATION_ID

    companion object
    {

        const val SCHEDULING_CHANNEL_ID = "SchedulingChannel"
        const val SERVICE_ORDER_NOTIFICATION_ID = 11
        const val REQUEST_CODE_NOTIFICATION = 200000
    }

}
