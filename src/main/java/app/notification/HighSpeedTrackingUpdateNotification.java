package app.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.RemoteViews;

import app.notification3.BaseNotification;

import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.activity.MainActivity;

/**
 * Tells the user that a dispatcher turned on high speed (fast) tracking. EventDispatchListener shows it
 * when the dispatcher enables it and cancels it by the same tag and id ("HST_UPDATED", 29) when it is
 * turned off. A tap opens the app.
 */
public final class HighSpeedTrackingUpdateNotification extends BaseNotification {

    public HighSpeedTrackingUpdateNotification(Context context) {
        super(context);
    }

    @Override
    public final int getNotificationId() {
        return 29;
    }

    @Override
    public final String getTag() {
        return "HST_UPDATED";
    }

    @Override
    public final String getTitle() {
        return context.getString(R.string.setting_geolocation_high_speed_tracking);
    }

    @Override
    public final String getSubText() {
        return getContentText();
    }

    @Override
    public final String getContentText() {
        return context.getString(R.string.setting_geolocation_high_speed_tracking_explanation);
    }

    @Override
    public final String getWhenText() {
        return null;
    }

    @Override
    public final RemoteViews getContentView() {
        return null;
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
    public final PendingIntent getContentIntent() {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, getNotificationId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public final int getDefaults() {
        return -1;
    }

    @Override
    public final int getNotificationType() {
        // 5, as the geolocation prompt: an informational notification the user can dismiss.
        return 5;
    }

    @Override
    public final String getChannelGroup() {
        return null;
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
    public final boolean shouldShow() {
        return true;
    }
}
