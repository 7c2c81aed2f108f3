/*
 * Provides the snooze-mode notification: fixed texts from resources, a service channel in the
 * emergency group, and a shouldShow rule that combines permissions from STWValviRoManager, the
 * app's foreground state and the page type held by BadgeManager. The static cancel helper removes
 * the post by the same tag and id pair the instance reports. It uses the application context, so
 * callers pass no Context.
 */
package app.notification5;

import app.notification3.BaseNotification;
import app.pagetab.ActiveCallInfo;
import app.pagetab.BadgeManager;
import app.util.CommonUtil;
import app.util.DateUtils2;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.widget.RemoteViews;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager;
import com.dormeren.smartms.ui.activity.NotificationActivity;

import java.util.Date;

/**
 * Notification for a snooze state. It shares id 13 with ValviRoChangedNotification, and the tag
 * is what keeps the two apart.
 */
public final class ValviRoSnoozeNotification extends BaseNotification {

    public static void cancelSnoozeNotification() {
        NotificationManager notificationManager = (NotificationManager) MainApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Must match getTag() and getNotificationId() for the cancel to remove this post.
        notificationManager.cancel("LONE_WORKER_SNOOZE", 13);
        STWLoggerHelper.LOGGER.d(Pair.create("ValviRoSnoozeNotification", "clear"), "NOTIFICATION", "" + "Cancel Lone Worker Snooze Notification");
    }

    public ValviRoSnoozeNotification(Context context) {
        super(context);
    }

    @Override
    public int getNotificationId() {
        return 13;
    }

    @Override
    public String getTag() {
        return "LONE_WORKER_SNOOZE";
    }

    @Override
    public String getTitle() {
        return context.getResources().getString(R.string.internal_call_info);
    }

    @Override
    public String getSubText() {
        return context.getResources().getString(R.string.call_end_lone_worked_in_snooze_mode_message);
    }

    @Override
    public String getContentText() {
        // No content text is set; the message appears only as the subtext.
        return null;
    }

    @Override
    public String getWhenText() {
        return DateUtils2.formatDateTime(context, new Date(System.currentTimeMillis()), true);
    }

    @Override
    public int getNotificationType() {
        return 0;
    }

    @Override
    public String getChannelGroup() {
        return "EMERGENCY_NOTIFICATION_GROUP_ID";
    }

    @Override
    public String getChannelId3() {
        return "LONE_WORKER_SERVICE_CHANNEL_ID";
    }

    @Override
    public String getChannelName() {
        return context.getString(R.string.android_notification_channel_name_service);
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
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.putExtra("activity_type", 37);
        // Adds an empty bundle, so the only extra is activity_type.
        intent.putExtras(new Bundle());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(getTag());
        // The request code is 13, the same as ValviRoChangedNotification. Both target
        // NotificationActivity; the action keeps this pending intent and its extras separate.
        return PendingIntent.getActivity(context, getNotificationId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public boolean shouldShow() {
        boolean loneWorkedAllowed = STWValviRoManager.getInstance().isValviRoAllowed();
        boolean positiveSecurityAllowed = STWValviRoManager.getInstance().isPositiveSecurityAllowed();
        boolean dradaVoDetectionAllowed = STWValviRoManager.getInstance().isDradaVoDetectionAllowed();

        boolean show = false;
        // Requires the first permission plus at least one of the other two. For example, allowed
        // with positive security true and detection false passes, while allowed with both false
        // leaves show false.
        if (loneWorkedAllowed && (dradaVoDetectionAllowed || positiveSecurityAllowed)) {

            final ActiveCallInfo page = BadgeManager.getInstance().current;
            // When the app is not in the foreground the page type is never consulted, so the
            // notification shows in that case.
            if (!CommonUtil.isApplicationInForeground(context)) {
                show = true;

            } else if (page == null) {
                STWLoggerHelper.LOGGER.d(Pair.create("ValviRoSnoozeNotification", "isMainActivityDisplayed"), "NOTIFICATION", "" + "currentPage is null");
                // With the app in the foreground but no current page recorded, nothing can hide
                // the notification, so it shows.
                show = true;
            } else {
                // For example, a page of type 16 gives show false, while a page of type 5 gives
                // true.
                final int currentPage = page.getType();
                STWLoggerHelper.LOGGER.d(Pair.create("ValviRoSnoozeNotification", "isMainActivityDisplayed"), "NOTIFICATION", "" + "currentPage type : " + currentPage);
                // hidden while one of these page types is displayed
                show = !(currentPage == 4 || currentPage == 3 || currentPage == 16 ||
                        currentPage == 18 || currentPage == 17);
            }
        }
        // Stays false whenever the permission check fails, whatever the foreground state or page.
        return show;
    }

}
