/*
 * Builds a notification that sends the user to NotificationActivity with the public-visibility
 * choice carried in its intent, and lets that notification be removed again from anywhere.
 * BaseNotification reads these getters. With no custom view it lays out the title, a blank body
 * and a formatted time, and files the notification in the default channel. Type 3 is not one of
 * its ongoing types, so a tap dismisses the notification. The static clearNotification cancels it
 * by the same tag and id that getTag and getNotificationId return.
 */
package app.notification3;

import app.util.DateUtils2;

import android.app.NotificationManager;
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

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.NotificationActivity;


import java.util.Date;

/**
 * A class that will set the Callback Visibility notification with default values.
 */
public final class CallbackVisibilityNotification extends BaseNotification {

    /**
     * Copied from the constructor's toDisplay and read only when the content intent is built, so
     * changing it after showNotification does not alter the notification already posted.
     */
    public boolean visibility;

    public CallbackVisibilityNotification(@NonNull Context context,
                                          boolean toDisplay) {
        super(context);
        visibility = toDisplay;
    }

    @Override
    public final int getNotificationType() {
        return 3;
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
        return 5;
    }

    @NonNull
    @Override
    public final String getTag() {
        return "PUBLIC_VISIBILITY";
    }

    @Override
    @NonNull
    public final String getWhenText() {
        Date when = new Date(System.currentTimeMillis());
        return DateUtils2.formatDateTime(context, when, true);
    }

    @Override
    @Nullable
    public final String getSubText() {
        // A single space, which the base class uses both as the collapsed content text and as the
        // expanded big-text body.
        return " ";
    }

    @Override
    @NonNull
    public final String getTitle() {
        return context.getResources().getString(R.string.callback_visibility_title);
    }

    @Override
    @Nullable
    public final RemoteViews getContentView() {
        return null;
    }

    @Nullable
    @Override
    public final PendingIntent getContentIntent() {
        STWLoggerHelper.LOGGER.d(Pair.create("CallbackVisibilityNotification", "configIntent"), "NOTIFICATION",
                "Config Callback Visibility Notification");
        Intent notificationIntent = new Intent(context, NotificationActivity.class);
        notificationIntent.putExtra("activity_type", 20);

        Bundle extras = new Bundle();
        extras.putInt("notification", 12);
        extras.putBoolean("public_visibility", visibility);
        extras.putInt("page", 1);
        notificationIntent.putExtras(extras);

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 5 equals the notification id. With FLAG_UPDATE_CURRENT, a later call with
        // an equal intent replaces the stored extras, so the newest visibility value is the one
        // delivered.
        return PendingIntent.getActivity(context, 5, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    @Nullable
    public final Bitmap getLargeIcon() {
        return null;
    }

    @Override
    @Nullable
    public final Uri getSound() {
        return null;
    }

    @NonNull
    @Override
    public final String getContentText() {
        return context.getResources().getString(R.string.callback_visibility_title);
    }

    @Override
    public final int getDefaults() {
        return -1;
    }

    /**
     * Clear notification
     */
    public static void clearNotification() {
        // A static method has no instance context, so the application context supplies the
        // NotificationManager.
        NotificationManager notificationManager = (NotificationManager) MainApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Tag and id must both equal getTag() and getNotificationId(), because NotificationManager
        // keys a posted notification by that pair.
        notificationManager.cancel("PUBLIC_VISIBILITY", 5);
        STWLoggerHelper.LOGGER.d(Pair.create("CallbackVisibilityNotification", "clear"), "NOTIFICATION",
                "Cancel Callback Visibility Notification");
    }
}
