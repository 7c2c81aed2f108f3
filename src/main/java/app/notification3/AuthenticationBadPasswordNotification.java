/*
 * Describes a notification with the fixed tag "AUTHENTICATION_BAD_PSW" and id 37. Its title and
 * content text read the same resource string. It has no createNotification of its own, so building
 * comes from BaseNotification using these getters. A tap opens NotificationActivity on page 1 with
 * notification code 49.
 */
package app.notification3;

import app.util.DateUtils2;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.widget.RemoteViews;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.NotificationActivity;

import java.util.Date;

public final class AuthenticationBadPasswordNotification extends BaseNotification {

    public AuthenticationBadPasswordNotification(final Context context) {
        super(context);
    }

    @Override
    public final boolean shouldShow() {
        return true;
    }

    @Override
    public final int getNotificationId() {
        return 37;
    }

    @Override
    public final String getTag() {
        return "AUTHENTICATION_BAD_PSW";
    }

    @Override
    public final String getSubText() {
        return context.getResources().getString(2132017285);
    }

    @Override
    public final String getWhenText() {
        // The time is read on every call, so the label shows when the getter ran.
        Date date = new Date(System.currentTimeMillis());
        return DateUtils2.formatDateTime(context, date, true);
    }

    @Override
    public final String getTitle() {
        return context.getResources().getString(2132017544);
    }

    @Override
    public final RemoteViews getContentView() {
        return null;
    }

    @Override
    public final PendingIntent getContentIntent() {
        STWLoggerHelper.LOGGER.d(Pair.create("AuthenticationBadPasswordNotification", "configIntent"), "NOTIFICATION", "Config intent Authentication bad password Notification");
        Intent resultIntent = new Intent(context, NotificationActivity.class);
        Bundle data = new Bundle();
        // The activity_type and page match the account expired notification. Only the notification
        // code, 49 here against 18 there, tells NotificationActivity which alert was tapped.
        resultIntent.putExtra("activity_type", 17);
        data.putInt("page", 1);
        data.putInt("notification", 49);

        resultIntent.putExtras(data);

        // on commence une nouvelle tache
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 37 keeps this PendingIntent apart from the account expired one. That one
        // targets the same activity but uses request code 21.
        return PendingIntent.getActivity(context, getNotificationId(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public final Bitmap getLargeIcon() {
        return null;
    }

    @Override
    public final Uri getSound() {
        return null;
    }

    @Override
    public final String getContentText() {
        return context.getResources().getString(2132017544);
    }

    @Override
    public final String getChannelId3() {
        return "DEFAULT_NOTIFICATION_CHANNEL_ID";
    }

    @Override
    public final String getChannelName() {
        return context.getString(2132018580);
    }

    @Override
    public final String getChannelGroup() {
        return null;
    }

    @Override
    public final int getDefaults() {
        return Notification.DEFAULT_ALL;
    }

    @Override
    public final int getNotificationType() {
        return 32;
    }

}
