/*
 * Describes a notification whose title and content are the same resource string and whose subtext
 * is the text given to the constructor, posted under tag "LONE_WORKED_CHANGED" and id 13. The when
 * text is formatted from the current time on each call. shouldShow allows posting only while the
 * app is not in the foreground, and a tap opens NotificationActivity with activity_type 40.
 */
package app.notification5;

import app.notification3.BaseNotification;
import app.util.DateUtils2;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Pair;
import android.widget.RemoteViews;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.NotificationActivity;

import java.util.Date;

import app.util.CommonUtil;

public final class ValviRoChangedNotification extends BaseNotification {

    /**
     * Shown only as the subtext; getTitle does not read it.
     */
    public final String title;

    public ValviRoChangedNotification(final Context context, final String title) {
        super(context);
        this.title = title;
    }

    @Override
    public int getNotificationId() {
        return 13;
    }

    @Override
    public String getTitle() {
        // Delegating keeps the title and content text identical; both resolve one string resource
        // through the application context.
        return getContentText();
    }

    @Override
    public String getSubText() {
        return title;
    }

    @Override
    public String getContentText() {
        return MainApplication.getContext().getString(R.string.no_internet_connection_active_alarm_message);
    }

    @Override
    public String getWhenText() {
        // Uses the moment of the call rather than the moment of the change, so a later call gives
        // a later time.
        return DateUtils2.formatDateTime(context, new Date(System.currentTimeMillis()), true);
    }

    @Override
    public String getTag() {
        return "LONE_WORKED_CHANGED";
    }

    @Override
    public int getNotificationType() {
        return 37;
    }

    @Override
    public String getChannelGroup() {
        // Returns no channel group, unlike the emergency-group notifications in this package.
        return null;
    }

    @Override
    public String getChannelId3() {
        return "DEFAULT_NOTIFICATION_CHANNEL_ID";
    }

    @Override
    public String getChannelName() {
        return context.getString(R.string.android_notification_channel_name_default);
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
        return null;
    }

    @Override
    public PendingIntent getContentIntent() {
        STWLoggerHelper.LOGGER.d(Pair.create("ValviRoChangedNotification", "configIntent"), "NOTIFICATION", "" + "Config intent Lone worker changed Notification");
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.putExtra("activity_type", 40);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, getNotificationId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public boolean shouldShow() {
        // Returns false while the app is in the foreground, so the notification is suppressed
        // during that time.
        return !CommonUtil.isApplicationInForeground(context);
    }
}
