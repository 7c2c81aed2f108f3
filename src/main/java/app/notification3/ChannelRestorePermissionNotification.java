/*
 * Builds a notification asking the user to restore permissions, naming up to three of them in its
 * body and passing the full list on to NotificationActivity. The permission array is copied once
 * at construction. Two methods read it: getSubText picks a one-, two- or three-permission message
 * from it, and getContentIntent puts it into the intent extras. Type 29 is outside the base
 * class's ongoing types, so the result is auto-cancel, uses the default channel and default sound,
 * and is keyed by the tag below and id 14.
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

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt;
import com.dormeren.smartms.ui.activity.NotificationActivity;

import java.util.Date;

/**
 * A class that will set the permission restore channel per permission.
 */
public final class ChannelRestorePermissionNotification extends BaseNotification {

    /**
     * May be null; getSubText and getContentIntent both handle that case.
     */
    @Nullable
    public final String[] permissions;

    /**
     * A new instance of the channel restore permission notification with its necessary contents
     *
     * @param context the context parameter that should be given in order to set the notification components
     */
    public ChannelRestorePermissionNotification(@NonNull Context context,
                                                @Nullable String[] permissions) {
        super(context);
        // Cloning the caller's array means later edits to it cannot change the text or the extras.
        this.permissions = permissions != null ? permissions.clone() : null;
    }

    @Override
    public final int getNotificationType() {
        return 29;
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
        // This string is matched exactly, final space included, by anything that cancels or
        // replaces this notification under id 14.
        return "CHANNEL_RESTORE_RECORD_AUDIO_PERMISSION ";
    }

    @Override
    public final boolean shouldShow() {
        return true;
    }

    @Override
    public final int getNotificationId() {
        return 14;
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
        String msg = "";

        // Null or empty input returns the empty string after a warning, so the notification is
        // still posted, with no body text.
        if (permissions == null || permissions.length == 0) {
            STWLoggerHelper.LOGGER.w(Pair.create("ChannelRestorePermissionNotification", "showRequestPermissionDialog"),
                    "APPLICATION", "Permission is null");
            return msg;
        }

        String application_name = STWAccountManagerKt.INSTANCE.getAppName(MainApplication.getContext(), MainApplication.getContext().getString(R.string.smart_ms_application_name));
        // The count chooses the format string. For example, ["Microphone", "Phone"] fills the
        // two-permission string with both names and then the application name.
        switch (permissions.length) {
            case 1:
                msg = MainApplication.getContext().getString(R.string.android_phone_channel_permission_content_1_permission, permissions[0], application_name);
                break;
            case 2:
                msg = MainApplication.getContext().getString(R.string.android_phone_channel_permission_content_2_permissions, permissions[0], permissions[1], application_name);
                break;
            case 3:
                msg = MainApplication.getContext().getString(R.string.android_phone_channel_permission_content_3_permissions, permissions[0], permissions[1], permissions[2], application_name);
                break;
            // Four or more permissions leave the body null, while the intent still carries the
            // whole array.
            default:
                msg = null;
                break;
        }
        return msg;
    }

    @Override
    @NonNull
    public final String getTitle() {
        return context.getString(R.string.android_phone_channel_permission_title);
    }

    @Override
    @Nullable
    public final RemoteViews getContentView() {
        return null;
    }

    @Nullable
    @Override
    public final PendingIntent getContentIntent() {
        STWLoggerHelper.LOGGER.d(Pair.create("ChannelRestorePermissionNotification", "configIntent"), "NOTIFICATION",
                "Config intent channel restore Notification");
        Intent notificationIntent = new Intent(context, NotificationActivity.class);

        Bundle extras = new Bundle();
        notificationIntent.putExtra("activity_type", 17);
        extras.putInt("page", 1);
        extras.putInt("notification", 44);
        // Passes the cloned array, which may be null, so the receiving screen gets every
        // permission even when the text named none.
        extras.putStringArray("permissions", permissions);
        notificationIntent.putExtras(extras);

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 14 equals the notification id and keeps this PendingIntent apart from the
        // other notifications that open NotificationActivity.
        return PendingIntent.getActivity(context, 14, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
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
        // The base class uses this only as ticker text; the visible title comes from getTitle.
        return context.getString(R.string.android_phone_channel_permission_title);
    }

    @Override
    public final int getDefaults() {
        return -1;
    }
}
