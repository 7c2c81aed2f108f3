package com.dormeren.smartms.service.valviro

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Pair
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.NotificationActivity
import notification2.NotificationDismissedReceiver

/**
 * Supplies a NotificationDismissedReceiver with the values for the ValviRo service notification:
 * id 31, a pending intent that opens NotificationActivity, and a text taken from the tracking
 * activation title. setUpNotification logs the dismissal and calls the inherited dismiss. It
 * differs from the detection receiver only in the id, the dismissed-extra value, the text and the
 * log message.
 */
class ValviRoServiceNotificationDismissedBroadcast : NotificationDismissedReceiver() {
    override fun getNotificationId(): Int = 31

    /**
     * Request code 0 and the same target activity make this the same PendingIntent as the
     * detection receiver's. With FLAG_UPDATE_CURRENT, whichever is created last sets the extras.
     */
    override fun createPendingIntent(context: Context): PendingIntent {
        val broadCastIntent = Intent(context, NotificationActivity::class.java).apply {
            putExtra(
                "service_notification_dismissed",
                59
            )
            putExtra("activity_type", 17)
        }
        return PendingIntent.getActivity(
            context,
            0,
            broadCastIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    override fun getNotificationText(context: Context): String {
        return context.getString(R.string.tracking_activate_me_fragment_title)
    }

    override fun setUpNotification(context: Context) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "ValviRoServiceNotificationDismissedBroadcast",
                "onReceive"
            ),
            "ForegroundService",
            "Lone worker foreground service notification dismissed"
        )
        dismiss(context)
    }
}
