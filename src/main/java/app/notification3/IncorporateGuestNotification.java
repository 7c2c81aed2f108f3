/*
 * Describes the notification about incorporating external users: a title, a body naming the
 * organization, and the current time. The base class posts it in the default channel under tag
 * INCORPORATE_GUEST and id 15. Type 33 is neither ongoing nor silenced there, so the notification
 * is auto-cancel and plays the default sound. Tapping opens NotificationActivity with
 * activity_type 17 and notification code 51.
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
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.NotificationActivity;

import java.util.Date;

public final class IncorporateGuestNotification extends BaseNotification {
    public IncorporateGuestNotification(Context context) {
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
        // Reads the organization label from the account settings each time the body is built, so
        // the text reflects the settings at that moment.
        return context.getString(R.string.notification_incorporate_external_users_content_text, STWAccountSettings.getInstance().getOrganizationLabel(context));
    }

    @NonNull
    @Override
    public final String getTitle() {
        return context.getString(R.string.notification_incorporate_external_users_title);
    }

    @Nullable
    @Override
    public final RemoteViews getContentView() {
        return null;
    }

    @Nullable
    @Override
    public final PendingIntent getContentIntent() {
        STWLoggerHelper.LOGGER.d(Pair.create("IncorporateGuestNotification", "configIntent"), "NOTIFICATION",
                "Config intent Incorporate Guest Notification");
        Intent notificationIntent = new Intent(context, NotificationActivity.class);
        notificationIntent.putExtra("activity_type", 17);

        Bundle extras = new Bundle();
        extras.putInt("page", 1);
        extras.putInt("notification", 51);

        notificationIntent.putExtras(extras);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 15 equals the notification id, so this PendingIntent is not merged with
        // those of the other NotificationActivity notifications.
        return PendingIntent.getActivity(context, 15, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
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
        return context.getString(R.string.notification_incorporate_external_users_title);
    }

    @Override
    public final int getDefaults() {
        // -1 adds no defaults in the base class; the null sound still makes it add DEFAULT_SOUND.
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
        return 33;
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
        return 15;
    }

    @NonNull
    @Override
    public final String getTag() {
        // Paired with id 15, this tag is the key used to replace or cancel this notification.
        return "INCORPORATE_GUEST";
    }
}
