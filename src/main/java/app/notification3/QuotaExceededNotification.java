/*
 * Supplies the fixed content, channel, identifiers and tap action for a quota-exceeded alert, each
 * returned from an override of a BaseNotification hook. Title and content text read the same
 * string resource, the sub text reads another, and the "when" text is the current time, formatted
 * at the moment it is asked for. Tapping opens NotificationActivity with extras that mark the
 * quota case. Apart from the time and the localized strings, every value returned here is a
 * constant.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.NotificationActivity;

import java.util.Date;

public final class QuotaExceededNotification extends BaseNotification {

    public QuotaExceededNotification(@NonNull Context context) {
        super(context);
    }

    @Override
    public String getContentText() {
        return context.getString(2132018727);
    }

    @Nullable
    @Override
    public String getSubText() {
        return context.getString(2132018726);
    }

    @Override
    public int getDefaults() {
        return Notification.DEFAULT_ALL;
    }

    @Override
    public boolean shouldShow() {
        // No condition applies, so this alert is shown whenever it is raised.
        return true;
    }

    @Override
    public String getWhenText() {
        // The time is taken on each call, so the text reflects when the getter runs, not when the
        // object was built.
        Date now = new Date(System.currentTimeMillis());
        return DateUtils2.formatDateTime(context, now, true);
    }

    @Override
    public String getTitle() {
        return context.getString(2132018727);
    }

    @Override
    public String getChannelId3() {
        return "DEFAULT_NOTIFICATION_CHANNEL_ID";
    }

    @Override
    public String getChannelName() {
        return context.getString(2132018580);
    }

    @Override
    public int getNotificationType() {
        return 11;
    }

    @Nullable
    @Override
    public String getChannelGroup() {
        return null;
    }

    @Override
    public int getNotificationId() {
        // The same value, 4, is used as the PendingIntent request code in getContentIntent, which
        // keeps the two in step.
        return 4;
    }

    @Override
    public Uri getSound() {
        return null;
    }

    @Override
    public PendingIntent getContentIntent() {

        STWLoggerHelper.LOGGER.d(Pair.create("QuotaExceededNotification", "configIntent"),
                "NOTIFICATION", "Config intent Quota Exceed Notification");

        // activity_type goes straight onto the intent, while page, notification and quota_exceeded
        // go into a Bundle. putExtras then merges that Bundle, so all four extras reach the
        // activity side by side.
        Intent intent = new Intent(context, NotificationActivity.class);
        Bundle bundle = new Bundle();

        bundle.putBoolean("quota_exceeded", true);

        intent.putExtra("activity_type", 17);
        bundle.putInt("page", 1);
        bundle.putInt("notification", 15);


        intent.putExtras(bundle);

        // setFlags replaces any flags already on the intent. NEW_TASK lets the activity start from
        // outside an existing activity task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // With a fixed request code and FLAG_UPDATE_CURRENT, a matching PendingIntent is reused
        // with its extras replaced. FLAG_IMMUTABLE is required on Android 12 and later, where
        // every PendingIntent must declare its mutability.
        return PendingIntent.getActivity(context, 4, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Nullable
    @Override
    public RemoteViews getContentView() {
        return null;
    }

    @Nullable
    @Override
    public Bitmap getLargeIcon() {
        return null;
    }

    @NonNull
    @Override
    public String getTag() {
        return "QUOTA_EXCEEDED";
    }

}
