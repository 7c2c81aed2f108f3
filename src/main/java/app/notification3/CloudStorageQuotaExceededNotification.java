/*
 * Describes the notification that tells the user the cloud storage quota is exceeded, built from
 * fixed strings plus the current time. The base class posts it under tag QUOTA_EXCEEDED and id 4
 * in the default channel. Type 27 is not one of its ongoing types, so the notification clears
 * itself when tapped. Tapping opens NotificationActivity with activity_type 17 and notification
 * code 41.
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

public final class CloudStorageQuotaExceededNotification extends BaseNotification {
    public CloudStorageQuotaExceededNotification(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public final String getWhenText() {
        Date when = new Date(System.currentTimeMillis());
        // Formatted from the clock when the notification is built. The base class shows it as sub
        // text and hides the builder's own timestamp.
        return DateUtils2.formatDateTime(context, when, true);
    }

    @Nullable
    @Override
    public final String getSubText() {
        return context.getString(R.string.quota_exceeded_content_text);
    }

    @NonNull
    @Override
    public final String getTitle() {
        return context.getString(R.string.quota_exceeded_title);
    }

    @Nullable
    @Override
    public final RemoteViews getContentView() {
        return null;
    }

    @Nullable
    @Override
    public final PendingIntent getContentIntent() {
        STWLoggerHelper.LOGGER.d(Pair.create("CloudStorageQuotaExceededNotification", "configIntent"), "NOTIFICATION",
                "Config intent Quota Exceed Notification");
        Intent notificationIntent = new Intent(context, NotificationActivity.class);

        Bundle extras = new Bundle();
        notificationIntent.putExtra("activity_type", 17);
        extras.putInt("page", 1);
        extras.putInt("notification", 41);

        notificationIntent.putExtras(extras);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 4 equals the notification id. FLAG_IMMUTABLE keeps the extras fixed once
        // the PendingIntent exists.
        return PendingIntent.getActivity(context, 4, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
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
        // The base class uses this only as ticker text; here it repeats the title.
        return context.getString(R.string.quota_exceeded_title);
    }

    @Override
    public final int getDefaults() {
        // -1 tells the base class to add no defaults. Because getSound returns null, it still adds
        // the default sound.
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
        return 27;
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
        return 4;
    }

    @NonNull
    @Override
    public final String getTag() {
        return "QUOTA_EXCEEDED";
    }
}
