package app.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.RemoteViews;

import app.notification3.BaseNotification;

import com.dormeren.smartms.R;
import com.dormeren.smartms.geolocation.ui.activity.GeolocationPromptActivity;
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt;
import com.dormeren.smartms.ui.activity.NotificationActivity;

/**
 * Three notifications merged into one class by kind (R8): 0 = geolocation prompt (location permission
 * missing), 1 = immobility (belvivo) detected, 2 = man down calibration failed. Each tag/id pair is the one
 * its screen cancels (GeolocationPromptActivity, BelvivoDetectedActivity/BelvivoDetectorHandler,
 * CalibrationFailedActivity).
 */
public final class NotificationSpec extends BaseNotification {
    public final int kind;

    public NotificationSpec(Context context, int kind) {
        super(context);
        this.kind = kind;
    }

    @Override
    public final int getNotificationId() {
        return kind == 0 ? 26 : kind == 1 ? 39 : 25;
    }

    @Override
    public final String getTag() {
        return kind == 0 ? "GEOLOCATION_PROMPT" : kind == 1 ? "BELVIVO_DETECTED" : "MAN_DOWN_CALIBRATION";
    }

    @Override
    public final String getTitle() {
        if (kind == 0) {
            return STWAccountManagerKt.INSTANCE.getAppName(context, context.getResources().getString(2132017249));
        }
        return context.getString(kind == 1 ? R.string.action_belvivo_notification_title_detected : R.string.dradaVoCalibrationFailed);
    }

    @Override
    public final String getSubText() {
        return kind == 0 ? context.getString(R.string.location_permission_required) : getTitle();
    }

    @Override
    public final String getContentText() {
        return getSubText();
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
        Intent intent;
        if (kind == 0) {
            intent = new Intent(context, GeolocationPromptActivity.class);
        } else {
            // NotificationActivity opens BelvivoDetectedActivity for 39 and CalibrationFailedActivity for 35.
            intent = new Intent(context, NotificationActivity.class);
            intent.putExtra("activity_type", kind == 1 ? 39 : 35);
            intent.setAction(Long.toString(System.currentTimeMillis()));
        }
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
        // 17 (as the man down alarm): pinned until its screen cancels it.
        return kind == 0 ? 5 : 17;
    }

    @Override
    public final String getChannelGroup() {
        return kind == 0 ? null : "EMERGENCY_NOTIFICATION_GROUP_ID";
    }

    @Override
    public final String getChannelId3() {
        return kind == 0 ? "DEFAULT_NOTIFICATION_CHANNEL_ID" : "MAN_DOWN_NOTIFICATION_CHANNEL_ID";
    }

    @Override
    public final String getChannelName() {
        return kind == 0 ? context.getString(2132018580) : context.getString(R.string.android_notification_channel_name_man_down);
    }

    @Override
    public final boolean shouldShow() {
        return true;
    }
}
