/*
 * Describes the notification saying that external user invitation has been disabled, built from
 * fixed strings plus the current time. The base class posts it in the default channel under tag
 * EXTERNAL_USER_INVITATION_DEACTIVATED and id 17. Tapping it opens NotificationActivity with
 * activity_type 17 and notification code 52, and the notification then clears itself.
 */
package app.notification3;

import app.util.DateUtils2;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.NotificationActivity;

import java.util.Date;

public final class InviteExternalUserNotification extends BaseNotification {
    public InviteExternalUserNotification(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public final String getWhenText() {
        Date when = new Date(System.currentTimeMillis());
        return DateUtils2.formatDateTime(context, when, true);
    }

    @Nullable
    @Override
    public final String getSubText() {
        // The same string is returned by getContentText, so the ticker and the body match.
        return context.getString(R.string.notification_external_users_invitation_deactivation_disabled_content_text);
    }

    @NonNull
    @Override
    public final String getTitle() {
        return context.getString(R.string.notification_external_users_disabled_title);
    }

    @Nullable
    @Override
    public final RemoteViews getContentView() {
        return null;
    }

    @Nullable
    @Override
    public final PendingIntent getContentIntent() {
        STWLoggerHelper.LOGGER.d(Pair.create("InviteExternalUserNotification", "configIntent"), "NOTIFICATION",
                "Config deactivation of external user invitation Notification");
        Intent notificationIntent = new Intent(context, NotificationActivity.class);
        notificationIntent.putExtra("activity_type", 17);

        Bundle extras = new Bundle();
        extras.putInt("page", 1);
        extras.putInt("notification", 52);

        notificationIntent.putExtras(extras);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 17 equals the notification id. FLAG_UPDATE_CURRENT refreshes the extras of
        // an equal PendingIntent instead of creating another.
        return PendingIntent.getActivity(context, 17, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Nullable
    @Override
    public final Bitmap getLargeIcon() {
        return null;
    }

    @Nullable
    @Override
    public final Uri getSound() {
        return null;
    }

    @NonNull
    @Override
    public final String getContentText() {
        return context.getString(R.string.notification_external_users_invitation_deactivation_disabled_content_text);
    }

    @Override
    public final int getDefaults() {
        // -1 adds no defaults; the null sound still leads the base class to add the default sound.
        return -1;
    }

    @NonNull
    @Override
    public final String getChannelId3() {
        return "DEFAULT_NOTIFICATION_CHANNEL_ID";
    }

    @NonNull
    @Override
    public final String getChannelName() {
        return context.getString(R.string.notification_channel_name);
    }

    @Override
    public final int getNotificationType() {
        // Type 36 is outside the ongoing types (17, 4, 25, 26, 31) and the silent types (17, 20),
        // so the notification is auto-cancel and audible.
        return 36;
    }

    @Nullable
    @Override
    public final String getChannelGroup() {
        return null;
    }

    @Override
    public final boolean shouldShow() {
        return true;
    }

    @Override
    public final int getNotificationId() {
        return 17;
    }

    @NonNull
    @Override
    public final String getTag() {
        // Together with id 17, this tag is the key for replacing or cancelling this notification.
        return "EXTERNAL_USER_INVITATION_DEACTIVATED";
    }
}
