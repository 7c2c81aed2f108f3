/*
 * Supplies BaseNotification with the texts, channel, sound defaults and tap intent for an alert
 * that carries an integer angle, and offers a static way to remove it. The angle given to the
 * constructor feeds both the subtext and the extras of the activity opened on tap. The cancel
 * helper only reaches the posted notification because it passes the same tag and id that getTag
 * and getNotificationId return, since NotificationManager identifies a post by that pair.
 */
package app.notification5;

import app.notification3.BaseNotification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Pair;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.NotificationActivity;

public final class DradaVoDetectedNotification extends BaseNotification {
    /**
     * Used as the format argument of the subtext and as the "key_man_down_detected_angle" extra;
     * it is not checked, so any int, negatives included, passes through unchanged.
     */
    public final int angle;


    public static void cancelDradaVoNotification(final Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tag and id must stay equal to getTag() and getNotificationId(); changing one side alone
        // leaves the posted notification in place.
        notificationManager.cancel("MAN_DOWN_DETECTED", 33);
        STWLoggerHelper.LOGGER.d(Pair.create("DradaVoDetectedNotification", "cancelNotification"),
                "NOTIFICATION",
                "" + "CancelMan Down Detected Notification");


    }

    public DradaVoDetectedNotification(Context context, int angle) {
        super(context);
        this.angle = angle;
        STWLoggerHelper.LOGGER.d(Pair.create("DradaVoDetectedNotification", "DradaVoDetectedNotification"),
                "NOTIFICATION",
                "" + "create");
    }

    @Override
    public int getNotificationId() {
        return 33;
    }

    @Override
    public String getTag() {
        return "MAN_DOWN_DETECTED";
    }

    @Override
    public String getTitle() {
        return context.getResources().getString(R.string.man_down_alarm_message);
    }

    @Override
    public String getSubText() {
        // The angle is the only format argument, so for angle 75 the resource's placeholder is
        // filled with 75.
        return context.getResources().getString(R.string.man_down_detected_angle_message_alt, angle);
    }

    @Override
    public String getContentText() {
        return context.getResources().getString(R.string.man_down_alarm_message);
    }

    @Override
    public String getWhenText() {
        return null;
    }

    @Override
    public int getNotificationType() {
        return 17;
    }

    @Override
    public String getChannelGroup() {
        return "EMERGENCY_NOTIFICATION_GROUP_ID";
    }

    @Override
    public String getChannelId3() {
        return "MAN_DOWN_NOTIFICATION_CHANNEL_ID";
    }

    @Override
    public String getChannelName() {
        return context.getString(R.string.android_notification_channel_name_man_down);
    }

    @Override
    public int getDefaults() {
        // DEFAULT_ALL requests the system default sound, vibration and lights, whereas the other
        // notifications in this package return 0.
        return NotificationCompat.DEFAULT_ALL;
    }

    @Override
    public Uri getSound() {
        return null;
    }

    @Override
    public Bitmap getLargeIcon() {
        return null;
    }

    @Override
    public RemoteViews getContentView() {
        return null;
    }

    @Override
    public PendingIntent getContentIntent() {
        Intent intent = new Intent(MainApplication.getContext(), NotificationActivity.class);
        intent.putExtra("activity_type", 33);
        intent.putExtra("key_man_down_detected_angle", angle);
        // A fresh action on each call makes the intent differ under Intent.filterEquals, so each
        // call yields a separate PendingIntent instead of updating an earlier one;
        // FLAG_UPDATE_CURRENT only applies if two calls fall in the same millisecond.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // Request code 6 differs from the notification id 33; together with the unique action it
        // decides which PendingIntent is returned.
        return PendingIntent.getActivity(context, 6, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public boolean shouldShow() {
        return true;
    }



}
