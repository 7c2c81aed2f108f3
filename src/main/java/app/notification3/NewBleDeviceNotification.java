/*
 * Describes the notification telling the user that a BLE device is available to connect. It
 * returns fixed values from the BaseNotification overrides: id 25, type 9, the default channel and
 * resource strings. shouldShow depends on getContentText(), which getTitle() also returns, so one
 * resource string controls both the title and whether the notification appears. Tapping it starts
 * NotificationActivity through a pending intent whose request code is the notification id.
 */
package app.notification3;

import app.util.StringUtils;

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

/**
 * Notification for a newly connected BLE device.
 */
public final class NewBleDeviceNotification extends BaseNotification {


    public NewBleDeviceNotification(@NonNull Context context) {
        super(context);
    }

    @Override
    public final int getNotificationId() {
        return 25;
    }

    @Override
    public final int getDefaults() {
        return -1;
    }

    @Override
    public final String getSubText() {
        return context.getString(R.string.notification_default_sub_text);
    }
    
    @Override
    public final String getWhenText() {
        // An empty string is returned here instead of a formatted time, unlike the two other
        // notifications in this package.
        return "";
    }

    @Override
    public final String getChannelId3() {
        return NotificationChannels.DEFAULT_NOTIFICATION_CHANNEL_ID;
    }

    @NonNull
    @Override
    public final String getChannelName() {
        return context.getString(R.string.notification_default_channel_name);
    }

    @Override
    public final int getNotificationType() {
        return 9;
    }

    @Nullable
    @Override
    public final String getChannelGroup() {
        return null;
    }

    @Override
    public final boolean shouldShow() {
        // The text is a resource string, so this is false only if that string resolves to empty.
        // NewFeatureActivatedNotification uses the same test, and there an empty text is an
        // expected result.
        return !StringUtils.isEmpty(getContentText());
    }

    @Override
    @Nullable
    public final PendingIntent getContentIntent() {
        STWLoggerHelper.LOGGER.d(Pair.create("NewBleDeviceConnectedNotification", "configIntent"),
                "NOTIFICATION", "Config intent New Feature Activated Notification");
        Intent intent = new Intent(context, NotificationActivity.class);
        // activity_type 17 and notification 46 are the only extras. Unlike the two other
        // notifications here, no page value is added and no action is set, so the pending intent
        // is matched by component and request code 25 alone.
        intent.putExtra("activity_type", 17);
        Bundle args = new Bundle();
        args.putInt("notification", 46);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(args);
        return PendingIntent.getActivity(context, getNotificationId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT
                | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public final Bitmap getLargeIcon() {
        return null;
    }

    @NonNull
    @Override
    public final String getTitle() {
        return getContentText();
    }

    /**
     * const RemoteViews for notification.
     *
     * @return RemoteViews
     */
    @Override
    public final RemoteViews getContentView() {
        return null;
    }

    @Override
    public final Uri getSound() {
        return null;
    }

    @Override
    public final String getContentText() {
        return context.getString(R.string.notification_smart_ble_available_connection);
    }

    @Nullable
    @Override
    public final String getTag() {
        return "TAG_NEW_BLE_DEVICE_CONNECTED";
    }

}
