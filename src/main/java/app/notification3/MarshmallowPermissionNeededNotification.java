/*
 * Builds the notification telling the user that a permission is needed, with the permission and
 * application names filled into its title and ticker. The permissionState field, fixed at 1 in the
 * constructor, selects the phone-permission label in both texts and is also passed to
 * NotificationActivity. The base class posts the notification under tag
 * MARSHMALLOW_PERMISSION_NEEDED and id 11 in the default channel; type 7 makes it auto-cancel with
 * the default sound.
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
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt;
import com.dormeren.smartms.ui.activity.NotificationActivity;

import logging.LogHelper;

import java.util.Date;

/**
 * A class that will set the permission needed notification with default values.
 */
public final class MarshmallowPermissionNeededNotification extends BaseNotification {

    /**
     * The needed permission; set to 1 (the phone permission) in the constructor.
     */
    public int permissionState;

    public MarshmallowPermissionNeededNotification(@NonNull Context context) {
        super(context);
        // Always 1 after construction; getTitle and getContentText test this value, and
        // getContentIntent forwards it.
        permissionState = 1;
        // Logs the literal 1 rather than the field, so the log line does not change if the field
        // is later reassigned.
        STWLoggerHelper.LOGGER.d(Pair.create("MarshmallowPermissionNeededNotification",
                "MarshmallowPermissionNeededNotification"), "NOTIFICATION", " permission needed = " + 1);
    }

    @Override
    public final int getNotificationType() {
        return 7;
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

    @NonNull
    @Override
    public final String getTag() {
        return "MARSHMALLOW_PERMISSION_NEEDED";
    }

    @Override
    public final boolean shouldShow() {
        return true;
    }

    @Override
    public final int getNotificationId() {
        return 11;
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
        return " ";
    }

    @Override
    @NonNull
    public final String getTitle() {
        String msg;
        // A value of 1 puts the phone-permission label into the first slot, and any other value
        // leaves it empty. The second slot gets the name from getAppName, which is passed the
        // bundled application name.
        msg = context.getResources().getString(R.string.application_name_in_subject,
                permissionState == 1 ? context.getResources().getString(R.string.phone_permission) : "",
                STWAccountManagerKt.INSTANCE.getAppName(context, context.getResources().getString(R.string.smart_ms_application_name)));
        return msg;
    }

    @Override
    @Nullable
    public final RemoteViews getContentView() {
        return null;
    }

    @Nullable
    @Override
    public final PendingIntent getContentIntent() {
        STWLoggerHelper.LOGGER.d(Pair.create("MarshmallowPermissionNeededNotification", "configIntent"), "NOTIFICATION", "Config intent New Feature Activated Notification");

        Intent notificationIntent = new Intent(context, NotificationActivity.class);
        notificationIntent.putExtra("activity_type", 20);

        Bundle extras = new Bundle();
        extras.putInt("notification", 19);
        // Forwards the permission value so the opened screen receives the same permissionState
        // used in the texts.
        extras.putInt("marshmallow_permission_needed", permissionState);
        extras.putInt("page", 1);
        notificationIntent.putExtras(extras);

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 11 equals the notification id, keeping this PendingIntent distinct from the
        // other NotificationActivity intents.
        return PendingIntent.getActivity(context, 11, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    @Nullable
    public final Bitmap getLargeIcon() {
        return null;
    }

    @Override
    @Nullable
    public final Uri getSound() {
        // Null here makes the base class add DEFAULT_SOUND to the notification's defaults.
        return null;
    }

    @NonNull
    @Override
    public final String getContentText() {
        // Uses the same one-permission format string that ChannelRestorePermissionNotification
        // uses. The base class shows this text only as the ticker.
        String msg = context.getResources().getString(R.string.android_phone_channel_permission_content_1_permission,
                permissionState == 1 ? context.getResources().getString(R.string.phone_permission) : "",
                STWAccountManagerKt.INSTANCE.getAppName(context, context.getResources().getString(R.string.smart_ms_application_name)));
        // Logs the composed text before returning it.
        LogHelper.logValue("notification title : ", msg, STWLoggerHelper.LOGGER,
                Pair.create("MarshmallowPermissionNeededNotification", "configTopText"), "NOTIFICATION");
        return msg;
    }

    @Override
    public final int getDefaults() {
        return -1;
    }
}
