/*
 * Builds an alert for a blocked subscriber or organization, picking each text by the
 * subscriberBlocked flag given at construction. Title and content text share one resource in each
 * case, and the sub text uses a second pair of resources. The tap action opens
 * NotificationActivity and carries the same flag in its extras, so the opened screen can tell the
 * two cases apart. Channel, type, id and tag are constants, and the "when" text is the current
 * time at the moment it is requested.
 */
package app.notification3;

import android.app.Notification;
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

import app.util.DateUtils2;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.NotificationActivity;

import java.util.Date;

public final class SubscriberOrganizationBlockedNotification extends BaseNotification {

    /**
     * When true, getTitle, getContentText and getSubText each take the first resource of their
     * pair; when false, they take the second. The flag is also copied into the tap intent under
     * subscriber_organization_blocked_error.
     */
    public final boolean subscriberBlocked;

    public SubscriberOrganizationBlockedNotification(@NonNull Context context, boolean subscriberBlocked) {
        super(context);
        this.subscriberBlocked = subscriberBlocked;
    }

    @Override
    public boolean shouldShow() {
        return true;
    }

    @Override
    public String getWhenText() {
        Date now = new Date(System.currentTimeMillis());
        return DateUtils2.formatDateTime(context, now, true);
    }

    @Override
    public String getTitle() {
        // Returns the same resource as getContentText for each value of the flag.
        return subscriberBlocked ? context.getResources().getString(2132018597) : context.getResources().getString(2132018607);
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
        return 12;
    }

    @Nullable
    @Override
    public String getChannelGroup() {
        return null;
    }

    @Override
    public int getNotificationId() {
        // Matches the request code 25 used in getContentIntent.
        return 25;
    }

    @Override
    public Uri getSound() {
        return null;
    }

    @Override
    public PendingIntent getContentIntent() {
        STWLoggerHelper.LOGGER.d(Pair.create("SubscriberOrganizationBlockedNotification", "configIntent"),
                "NOTIFICATION", "Config intent Subscriber/Organization Blocked Notification");
        Intent intent = new Intent(context, NotificationActivity.class);
        Bundle bundle = new Bundle();
        // activity_type 17 is the same value QuotaExceededNotification sends, while the
        // notification extra, 36 here against 15 there, tells the two apart.
        intent.putExtra("activity_type", 17);
        bundle.putInt("page", 1);
        bundle.putInt("notification", 36);
        bundle.putBoolean("subscriber_organization_blocked_error", subscriberBlocked);
        intent.putExtras(bundle);
        // addFlags adds to the existing flags, but a fresh intent has none, so the result equals
        // the setFlags call used in the sibling classes.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is fixed at 25, so a later alert with the opposite flag reuses this
        // PendingIntent. FLAG_UPDATE_CURRENT then overwrites the boolean extra, and a tap follows
        // the most recent case.
        return PendingIntent.getActivity(context, 25, intent,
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
        return "SUBSCRIBER_ORGANISATION_BLOCKED";
    }

    @Override
    public String getSubText() {
        Context context = this.context;
        // The sub text comes from a different resource pair than the title: true gives the first,
        // false the second.
        return subscriberBlocked ? context.getResources().getString(2132018608) : context.getResources().getString(2132019229);

    }

    @Override
    public String getContentText() {
        return subscriberBlocked ? context.getResources().getString(2132018597) : context.getResources().getString(2132018607);
    }

    @Override
    public int getDefaults() {
        return Notification.DEFAULT_ALL;
    }

}
