/*
 * Creates or updates the notification channel whose ID is OperationService.namespace, which task
 * notifications name as their channel. This happens only on Android 8.0 and later; on earlier
 * versions the method does nothing.
 */
package net.gotev.uploadservice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import channels.NotificationChannelFactory;

public class UploadTaskImpl {

    public static void ensureNotificationChannel(final Context context, final String channelName, final String channelGroupId, final String description) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // An existing channel is reused. Group and description are set only when non-empty,
            // then the channel is registered.
            NotificationChannel channel = notificationManager.getNotificationChannel(OperationService.namespace);
            if (channel == null) {
                channel = NotificationChannelFactory.createChannel(channelName, OperationService.namespace);
            }
            if (!TextUtils.isEmpty(channelGroupId)) channel.setGroup(channelGroupId);
            if (!TextUtils.isEmpty(description)) channel.setDescription(description);

            notificationManager.createNotificationChannel(channel);
        }
    }

}
