/*
 * Gives NotificationHelper a fixed channel id and a localized channel name for renvaVelRequest
 * notifications, and exposes the request data as a public property.
 */
package voip.notification

import android.content.Context
import app.coroutines2.NotificationHelper
import com.dormeren.smartms.R
import voip.renvavel.RenvaVelRequestReceivedData

internal class RenvaVelRequestNotificationChannel(
    context: Context,
    val renvaVelRequestData: RenvaVelRequestReceivedData
) : NotificationHelper(context) {

    /**
     * The id is a constant, so every instance maps to the same system channel.
     */
    override fun getChannelId2(): String {
        return "REACH_BACK_REQUEST_NOTIFICATION_CHANNEL_ID"
    }

    override fun getChannelName(): String {
        return mContext.getString(R.string.channel_reach_back_request_notification_name)
    }

}
