package contacts

import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import app.notification3.NotificationChannels
import com.dormeren.smartms.R

/**
 * Creates the notification channel groups that the app's channels are put in
 * (NotificationChannels.getChannelGroupId); a channel naming a group that does not exist
 * cannot be created.
 */
object UserContacts {

    @JvmStatic
    fun initNotificationGroups(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager? ?: return
        manager.createNotificationChannelGroups(
            listOf(
                NotificationChannelGroup(NotificationChannels.MESSAGES_NOTIFICATION_GROUP_ID, context.getString(R.string.channel_message_description)),
                NotificationChannelGroup(NotificationChannels.MY_BUSINESS_NOTIFICATION_GROUP_ID, context.getString(R.string.channel_business_description)),
                NotificationChannelGroup(NotificationChannels.VOIP_CALL_NOTIFICATION_GROUP_ID, context.getString(R.string.channel_voip_session_notification_name)),
                NotificationChannelGroup(NotificationChannels.EMERGENCY_NOTIFICATION_GROUP_ID, context.getString(R.string.emergency_group_title))
            )
        )
    }
}
