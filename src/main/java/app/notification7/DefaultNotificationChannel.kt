/*
 * Supplies NotificationHelper with a fixed channel id and with a channel name read from string
 * resources through the inherited mContext.
 */
package app.notification7

import android.content.Context
import app.coroutines2.NotificationHelper
import com.dormeren.smartms.R

class DefaultNotificationChannel(context: Context) :
    NotificationHelper(context) {
    override fun getChannelId2(): String = "DEFAULT_NOTIFICATION_CHANNEL_ID"

    override fun getChannelName(): String =
        mContext.getString(R.string.channel_id_general)
}
