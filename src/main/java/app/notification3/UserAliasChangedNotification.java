/*
 * Announces a change of alias. The title and content text show a fixed localized heading, and the
 * sub text shows the alias passed to the constructor. The heading is read through
 * MainApplication.getContext() rather than the stored context, and every read logs it. shouldShow
 * and getTitle both go through getContentText, so the heading is fetched and logged on each of
 * those calls. Tapping opens NotificationActivity with activity_type 38 and no other extras.
 */
package app.notification3;

import app.util.DateUtils2;
import app.util.StringUtils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Pair;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.NotificationActivity;

import java.util.Date;

public final class UserAliasChangedNotification extends BaseNotification {

    /**
     * Returned unchanged as the sub text; no check is made on it here.
     */
    public final String alias;

    public UserAliasChangedNotification(@NonNull Context context, String alias) {
        super(context);
        this.alias = alias;
    }

    @Override
    public String getContentText() {
        // Reads the resource through the application-wide context instead of the field passed to
        // the constructor, and logs the result on every call.
        final String title = MainApplication.getContext().getString(2132017211);
        STWLoggerHelper.LOGGER.d(Pair.create("UserAliasChangedNotification", "configTopText"),
                "NOTIFICATION", "notification title : " + title);
        return title;
    }

    @Nullable
    @Override
    public String getSubText() {
        return alias;
    }

    @Override
    public boolean shouldShow() {
        // Shows the alert only if the heading resource resolves to non-empty text; the alias
        // itself is not checked.
        return !StringUtils.isEmpty(getContentText());
    }

    @Override
    public String getWhenText() {
        Date now = new Date(System.currentTimeMillis());
        return DateUtils2.formatDateTime(context, now, true);
    }

    @Override
    public String getTitle() {
        // Delegates to getContentText, so building the title triggers another resource read and
        // log line.
        return getContentText();
    }

    @Override
    public String getChannelId3() {
        return "DEFAULT_NOTIFICATION_CHANNEL_ID";
    }

    @Override
    public String getChannelName() {
        return context.getString(2132018580);
    }

    @Override
    public int getNotificationType() {
        return 35;
    }

    @Nullable
    @Override
    public String getChannelGroup() {
        return null;
    }

    @Override
    public int getDefaults() {
        return Notification.DEFAULT_ALL;
    }

    @Override
    public int getNotificationId() {
        return 16;
    }

    @Override
    public Uri getSound() {
        return null;
    }

    @Override
    public PendingIntent getContentIntent() {
        STWLoggerHelper.LOGGER.d(Pair.create("UserAliasChangedNotification", "configIntent"),
                "NOTIFICATION", "Config intent Alias changed Notification");
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.putExtra("activity_type", 38);

        // setFlags replaces any earlier flags; NEW_TASK lets the activity start outside an
        // existing task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 16 equals getNotificationId, and FLAG_UPDATE_CURRENT reuses one
        // PendingIntent for every alias alert.
        return PendingIntent.getActivity(context, 16, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Nullable
    @Override
    public RemoteViews getContentView() {
        return null;
    }

    @Nullable
    @Override
    public Bitmap getLargeIcon() {
        return null;
    }

    @NonNull
    @Override
    public String getTag() {
        return "USER_ALIAS_CHANGED";
    }
}
