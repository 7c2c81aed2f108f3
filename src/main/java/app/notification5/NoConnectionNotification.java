/*
 * Builds a no-connection notification with a custom RemoteViews layout and ties its deletion to a
 * one-shot NoConnectionDismissedReceiver. NotificationManager identifies the post by the tag and
 * id that getTag and getNotificationId return, and the static cancel helper repeats that pair.
 * getContentView reads the title and subtext through the same getters used elsewhere, and the
 * optional date field fills the time slot. getDeleteIntent builds the broadcast PendingIntent and
 * also registers the receiver that handles it, keeping only the latest receiver in a static field.
 */
package app.notification5;

import app.notification3.BaseNotification;
import app.util.ClipboardHelper;
import app.util.UiHelpers;
import app.util.DateUtils2;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.RemoteViews;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt;
import com.dormeren.smartms.ui.activity.NotificationActivity;

import java.util.Date;

public final class NoConnectionNotification extends BaseNotification {

    /**
     * Must be set before the content view is built; when it is null, the time slot shows an empty
     * string instead of a formatted date.
     */
    public Date date;

    /**
     * Static so that a later getDeleteIntent call can unregister the receiver left by an earlier
     * call, even when the calls come from different NoConnectionNotification objects.
     */
    private static NoConnectionDismissedReceiver dismissReceiver;

    public static void cancelNoConnectionNotification(final Context context) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Must match getTag() and getNotificationId(), or the posted notification stays.
        notificationManager.cancel("NO_CONNECTION", 24);
    }

    public NoConnectionNotification(Context context) {
        super(context);
    }

    @Override
    public int getNotificationId() {
        return 24;
    }

    @Override
    public String getTag() {
        return "NO_CONNECTION";
    }

    @Override
    public String getTitle() {
        // The app name from resources is passed to STWAccountManagerKt.getAppName together with
        // the context, and whatever that returns becomes the title, which the custom layout also
        // shows.
        return STWAccountManagerKt.INSTANCE.getAppName(context, context.getResources().getString(R.string.app_name));
    }

    @Override
    public String getSubText() {
        return context.getString(R.string.no_internet_connection_subtext);
    }

    @Override
    public String getContentText() {
        return context.getString(R.string.no_internet_connection_subtext);
    }

    @Override
    public String getWhenText() {
        return null;
    }

    @Override
    public int getNotificationType() {
        return 24;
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
        return 0;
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
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.status_bar_notification_no_connection);
        // The date is formatted when the view is built, so a date set later appears only after the
        // view is built again.
        contentView.setTextViewText(R.id.notification_when, date != null ? DateUtils2.formatDateTime(context, date, true) : "");
        contentView.setImageViewResource(R.id.notification_icon, R.drawable.ic_stat_app_logo);
        contentView.setTextViewText(R.id.notification_title, getTitle());
        contentView.setTextViewText(R.id.notification_text, getSubText());

        return contentView;
    }

    @Override
    public PendingIntent getContentIntent() {
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.putExtra("activity_type", 34);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using the notification id 24 as the request code keeps this PendingIntent apart from
        // those created with other codes for NotificationActivity.
        return PendingIntent.getActivity(context, getNotificationId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public boolean shouldShow() {
        return true;
    }

    /**
     * Each call registers a new receiver and unregisters the one from the previous call. Every such
     * receiver unregisters itself after its first broadcast.
     */
    @Override
    public PendingIntent getDeleteIntent() {
        Intent cancellationIntent = new Intent("NO_CONNECTION_ACTION");
        // Request code 0 and a fixed action mean every call matches the same intent; only a
        // receiver registered for "NO_CONNECTION_ACTION" reacts to it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MainApplication.getContext(), 0, cancellationIntent, PendingIntent.FLAG_IMMUTABLE);
        NoConnectionDismissedReceiver receiver = new NoConnectionDismissedReceiver();
        if (dismissReceiver != null) {
            try {
                MainApplication.getContext().unregisterReceiver(dismissReceiver);
            } catch (IllegalArgumentException ignored) {
                // Already unregistered itself after its broadcast.
            }
        }
        // Stored before registration so that the next call can find this receiver and unregister
        // it.
        dismissReceiver = receiver;
        UiHelpers.INSTANCE.registerDismissReceiver(MainApplication.getContext(), receiver, new IntentFilter("NO_CONNECTION_ACTION"));
        return pendingIntent;
    }
}
