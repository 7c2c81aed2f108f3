/*
 * Describes the notification raised for a received message that must be acknowledged. It does so
 * by returning fixed values from the BaseNotification overrides: id 10, type 8, the default
 * channel, resource strings for the text and sub text, and a tap intent. The title and the content
 * text are the same string, and shouldShow returns true with no condition. getContentIntent builds
 * an explicit intent to NotificationActivity and sets getTag() as its action, so the tag and the
 * notification id together decide which pending intent the system reuses.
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
import com.dormeren.smartms.ui.activity.NotificationActivity;

import java.util.Date;

/**
 * Notification for a received message that requires an acknowledgement.
 */
public final class MessageRequiresAckNotification extends BaseNotification {

    public MessageRequiresAckNotification(@NonNull Context context) {
        super(context);
    }

    @Override
    public final int getNotificationId() {
        return 10;

    }

    @Override
    public final int getDefaults() {
        return -1;
    }

    /**
     * Config intent given to notification that will be looked at when we choose the notification.
     *
     * @return PendingIntent
     */
    @Override
    public final PendingIntent getContentIntent() {
        STWLoggerHelper.LOGGER.d(Pair.create("MessageRequiresAckNotification", "configIntent"), "NOTIFICATION",
                "Config intent Call Out Notification");
        Intent intent;
        intent = new Intent(context, NotificationActivity.class);
        // activity_type 20 and the bundle keys notification = 38 and page = 1 are all the data a
        // tapped notification passes to NotificationActivity. NewFeatureActivatedNotification
        // sends the same activity_type and page, so only the notification value tells the two
        // apart in the extras.
        intent.putExtra("activity_type", 20);
        Bundle args = new Bundle();
        args.putInt("notification", 38);
        args.putInt("page", 1);
        intent.putExtras(args);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 10 is also used by NewFeatureActivatedNotification for the same activity.
        // PendingIntent matching ignores extras, so the action keeps this intent distinct and its
        // extras are not overwritten by the other notification.
        intent.setAction(getTag());
        // The request code comes from getNotificationId(), so changing the id also changes which
        // pending intent is matched. FLAG_UPDATE_CURRENT writes these extras into a matching
        // pending intent that already exists instead of creating a new one, and FLAG_IMMUTABLE
        // stops the sender from filling in the intent later.
        return PendingIntent.getActivity(context, getNotificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT
                | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public final int getNotificationType() {
        return 8;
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

    @Nullable
    @Override
    public final String getChannelGroup() {
        return null;
    }

    @Override
    public final String getContentText() {

        return context.getResources().getString(R.string.notification_new_emergency_message_acknowledge_msg);
    }

    @Override
    public final boolean shouldShow() {
        return true;
    }

    @Nullable
    @Override
    public final String getTag() {
        return "MESSAGE_REQUIRES_ACK";
    }

    @Override
    public final Bitmap getLargeIcon() {
        return null;
    }

    @Override
    public final String getSubText() {
        return context.getResources().getString(R.string.notification_sub_text_emergency_message);
    }

    @Override
    public final String getWhenText() {
        // The time text is the moment this method runs, not when the message arrived, so each call
        // gives a new value.
        final Date date = new Date(System.currentTimeMillis());
        return DateUtils2.formatDateTime(context, date, true);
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
}
