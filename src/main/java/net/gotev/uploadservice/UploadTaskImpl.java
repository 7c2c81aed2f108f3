package net.gotev.uploadservice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import channels.NotificationChannelFactory;

import com.horcrux.svg.a0_2;

public class UploadTaskImpl {

    /**
     * Does nothing below API 26. The channel ID is always the namespace. An existing channel is
     * reused.
     */
    public static void ensureNotificationChannel(final Context context, final String channelName, final String channelGroupId, final String description) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel channel = notificationManager.getNotificationChannel(OperationService.namespace);
            if (channel == null) {
                a0_2.s();
                channel = NotificationChannelFactory.createChannel(channelName, OperationService.namespace);
            }
            okhttp3.a_2.q(channel);
            // Group and description are applied only when they are non-empty.
            if (!TextUtils.isEmpty(channelGroupId)) channel.setGroup(channelGroupId);
            if (!TextUtils.isEmpty(description)) channel.setDescription(description);
            a0_2.x(channel);

            // Registers the channel under the namespace ID, whether it already existed or was just
            // created.
            notificationManager.createNotificationChannel(channel);
        }
    }

}
