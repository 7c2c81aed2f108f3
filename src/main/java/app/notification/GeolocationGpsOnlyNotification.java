/*
 * Describes a notification that shouldShow always reports as shown, whose sub text and tap intent
 * depend on one boolean given at construction. Its overridden getters supply the parts: title and
 * content text from the app name, the current time, a default channel, and tag
 * GEOLOCATION_GPS_ONLY with id 13. Tapping opens NotificationActivity with extras naming
 * notification 32, page 1 and the boolean. The static cancelNotification removes it by that same
 * tag and id, and the constructor and both intent paths write debug log lines.
 */
package app.notification;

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

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt;
import com.dormeren.smartms.ui.activity.NotificationActivity;


import java.util.Date;

import app.notification3.BaseNotification;

public final class GeolocationGpsOnlyNotification extends BaseNotification {
    /**
     * Fixed at construction. It picks one of two sub-text strings and is sent to
     * NotificationActivity as extra_geolocation_gps_only.
     */
    public final boolean settings;

    @Override
    public final String getSubText() {
        return this.settings ? this.context.getResources().getString(2132017735) : this.context.getResources().getString(2132017737);
    }

    @Override
    public final String getWhenText() {
        final Date currentDate = new Date(System.currentTimeMillis());
        // Formatted from the clock on each call, so two calls can give different text.
        return DateUtils2.formatDateTime(this.context, currentDate, true);
    }


    @Override
    public final boolean shouldShow() {
        return true;
    }

    @Override
    public final String getTitle() {
        // This is the same call as getContentText, so the title and the body show one string.
        return STWAccountManagerKt.INSTANCE.getAppName(this.context, this.context.getResources().getString(2132017249));
    }

    @Override
    public final RemoteViews getContentView() {
        return null;
    }

    @Override
    public final PendingIntent getContentIntent() {
        STWLoggerHelper.LOGGER.d(new Pair<>("GeolocationGpsOnlyNotification", "configIntent"), "NOTIFICATION", "Config geolocation gps only Notification");
        final Intent notificationIntent = new Intent(this.context, NotificationActivity.class);
        notificationIntent.putExtra("activity_type", 20);
        final Bundle bundle = new Bundle();
        bundle.putInt("notification", 32);
        bundle.putBoolean("extra_geolocation_gps_only", this.settings);
        bundle.putInt("page", 1);
        notificationIntent.putExtras(bundle);
        notificationIntent.setFlags(268435456);
        // Request code 13 equals the notification id. With FLAG_UPDATE_CURRENT, a later call with
        // the same code and an equal intent replaces the stored extras, so a new boolean reaches
        // the activity. FLAG_IMMUTABLE keeps those extras fixed once handed out.
        return PendingIntent.getActivity(this.context, 13, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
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
        return STWAccountManagerKt.INSTANCE.getAppName(this.context, this.context.getResources().getString(2132017249));
    }

    @Override
    public final int getDefaults() {
        return -1;
    }

    @Override
    public final String getChannelGroup() {
        return null;
    }

    @Override
    public final int getNotificationId() {
        // Must match the 13 passed to cancel, together with the tag, or cancelNotification leaves
        // this notification posted.
        return 13;
    }

    @Override
    public final String getTag() {
        return "GEOLOCATION_GPS_ONLY";
    }

    @Override
    public final int getNotificationType() {
        return 5;
    }

    @Override
    public final String getChannelId3() {
        return "DEFAULT_NOTIFICATION_CHANNEL_ID";
    }

    @Override
    public final String getChannelName() {
        return this.context.getString(2132018580);
    }

    public GeolocationGpsOnlyNotification(Context context, boolean showNotification) {
        super(context);
        STWLoggerHelper.LOGGER.d(new Pair<>("GeolocationGpsOnlyNotification", "GeolocationGpsOnlyNotification"), "NOTIFICATION", "Show geolocation gps only notification");
        this.settings = showNotification;
    }

    public static void cancelNotification(Context context) {

        // Needs only a Context, so the notification can be removed without an instance. The tag
        // and id match getTag and getNotificationId.
        NotificationManager notificationManager = (NotificationManager)context.getSystemService("notification");
        notificationManager.cancel("GEOLOCATION_GPS_ONLY", 13);

        STWLoggerHelper.LOGGER.d(new Pair<>("GeolocationGpsOnlyNotification", "cancelNotification"), "NOTIFICATION", "Cancel geolocation gps only notification");
    }
}
