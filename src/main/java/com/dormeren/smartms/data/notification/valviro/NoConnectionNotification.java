/*
 * Builds the single, fixed-id "no connection" notification, with a custom layout that shows an
 * optional timestamp, the app name and the security text. When the user dismisses it, the receiver
 * registered in getDeleteIntent acknowledges positive security through the ValviRo manager, asks
 * the helper to dismiss, and clears its pending dismissal. One static field holds the currently
 * registered receiver; re-registering, cancelling and the receiver itself all go through
 * unregisterDismissedReceiver, so a receiver is unregistered at most once.
 */
package com.dormeren.smartms.data.notification.valviro;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Pair;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager;
import com.dormeren.smartms.ui.activity.NotificationActivity;
import com.teamontherun.R;

import f.t.a.j.c.AbstractNotification;
import f.t.a.t.w.ValviRoHelper;
import f.t.a.v.DateFormatUtils;

import java.util.Date;

public class NoConnectionNotification extends AbstractNotification {

    private static final String TAG = "NoConnectionNotification";

    /**
     * A fixed id means only one such notification exists at a time, and posting again replaces it.
     */
    private static final int NOTIFICATION_ID = 24;

    /**
     * Static, so it is shared by all instances; it holds the only receiver that
     * unregisterDismissedReceiver will unregister.
     */
    @Nullable
    private static NotificationDismissedReceiver registeredReceiver;

    @Nullable
    public Date timestamp;

    /**
     * No connection notification constructor
     *
     * @param timestamp date displayed in the notification, may be null.
     */
    public NoConnectionNotification(@NonNull Context context, @Nullable Date timestamp) {
        super(context);
        // Cloned so that later changes to the caller's Date do not change the displayed time.
        this.timestamp = timestamp != null ? (Date) timestamp.clone() : null;
    }

    @NonNull
    @Override
    public String getTag() {
        return "NO_CONNECTION";
    }

    @Override
    public int getNotificationId() {
        return NOTIFICATION_ID;
    }

    @Override
    public int getSmallIcon() {
        return R.drawable.notification_top_icon_lollipop;
    }

    @Nullable
    @Override
    public Uri getSound() {
        return null;
    }

    @NonNull
    @Override
    public String getSubText() {
        return context.getString(R.string.lone_worker_positive_security_screen_title);
    }

    @NonNull
    @Override
    public String getContentText() {
        return context.getString(R.string.lone_worker_positive_security_screen_title);
    }

    @Override
    public int getColor() {
        return 0;
    }

    @Nullable
    @Override
    public String getContentInfo() {
        return null;
    }

    @Nullable
    @Override
    public Bitmap getLargeIcon() {
        return null;
    }

    @NonNull
    @Override
    public String getContentTitle() {
        return context.getString(R.string.app_name);
    }

    @Override
    public boolean shouldDisplay() {
        return true;
    }

    @NonNull
    @Override
    public RemoteViews getCustomContentView() {
        RemoteViews myBusinessRemoteView = new RemoteViews(context.getPackageName(), R.layout.notification_positive_security);
        // A null timestamp shows an empty time field instead of a formatted date.
        myBusinessRemoteView.setTextViewText(R.id.notification_positive_security_time, timestamp != null ? DateFormatUtils.formatDate(context, timestamp) : "");
        myBusinessRemoteView.setImageViewResource(R.id.notification_positive_security_icon, R.drawable.notification_top_icon_lollipop);
        myBusinessRemoteView.setTextViewText(R.id.notification_positive_security_title, getContentTitle());
        myBusinessRemoteView.setTextViewText(R.id.notification_positive_security_content, getContentText());
        return myBusinessRemoteView;
    }

    @NonNull
    @Override
    public String getGroupId() {
        return "EMERGENCY_NOTIFICATION_GROUP_ID";
    }

    @Nullable
    @Override
    public String getSummaryText() {
        return null;
    }

    @NonNull
    @Override
    public PendingIntent getDeleteIntent() {

        String actionId = "NO_CONNECTION_ACTION";
        Intent onDismissIntent = new Intent(actionId);

        // Built on the application context, which is also where the receiver is registered and
        // unregistered.
        PendingIntent dismissIntent = PendingIntent.getBroadcast(MainApplication.getContext(), 0, onDismissIntent, 0);

        NotificationDismissedReceiver notificationDismissedReceiver = new NotificationDismissedReceiver();
        // Each call replaces the previously registered receiver, and the receiver unregisters itself
        // after its first broadcast; only senders holding the permission can trigger it.
        unregisterDismissedReceiver(registeredReceiver);
        MainApplication.getContext().registerReceiver(notificationDismissedReceiver,
                new IntentFilter(actionId),
                "com.teamontherun.SW_DISMISS_NOTIFICATION",
                null);
        // Recorded after registration so the next getDeleteIntent or cancelNotification call can
        // find and unregister it.
        registeredReceiver = notificationDismissedReceiver;

        return dismissIntent;
    }

    @NonNull
    @Override
    public PendingIntent getContentIntent() {
        Intent intent;
        intent = new Intent(context, NotificationActivity.class);
        intent.putExtra("activity_type", 34);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // NOTIFICATION_ID doubles as the request code, and FLAG_UPDATE_CURRENT refreshes the
        // intent whenever the notification is rebuilt.
        return PendingIntent.getActivity(context,
                NOTIFICATION_ID,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @NonNull
    @Override
    public String getChannelName() {
        return context.getString(R.string.notification_channel_name_man_down);
    }

    @Override
    public int getNotificationType() {
        return 24;
    }

    @NonNull
    @Override
    public String getChannelId() {
        return "MAN_DOWN_NOTIFICATION_CHANNEL_ID";
    }

    /**
     * Cancels the no connection notification.
     */
    public static void cancelNotification(@NonNull Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same tag and id as getTag and getNotificationId; the receiver is then
        // unregistered, so cancelling here triggers no acknowledgement.
        notificationManager.cancel("NO_CONNECTION", NOTIFICATION_ID);
        unregisterDismissedReceiver(registeredReceiver);
    }

    private static void unregisterDismissedReceiver(@Nullable NotificationDismissedReceiver receiver) {
        // The identity check stops a stale receiver from unregistering a newer one and avoids
        // unregistering twice, which Context.unregisterReceiver rejects with
        // IllegalArgumentException.
        if (receiver != null && receiver == registeredReceiver) {
            MainApplication.getContext().unregisterReceiver(receiver);
            registeredReceiver = null;
        }
    }

    /**
     * BroadcastReceiver class implemented to receive Intent callbacks when a notification is dismissed by the users
     * or swipe removed.
     */
    public class NotificationDismissedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(@NonNull Context context, @Nullable Intent intent) {
            String action;
            if (intent == null) {
                unregisterDismissedReceiver(this);
                return;
            }
            action = intent.getAction();

            // Any other action unregisters without acknowledging.
            if (!"NO_CONNECTION_ACTION".equals(action)) {
                unregisterDismissedReceiver(this);
                return;
            }

            STWLoggerHelper.LOGGER.i(Pair.create(TAG, "NotificationDismissedReceiver"), "NOTIFICATION", "BroadcastReceiver to handleCancelNotification");

            // Acknowledges first, then dismisses through the helper and resets its pending
            // dismissal, all before the receiver unregisters itself.
            STWValviRoManager.getInstance().positiveSecurityAcknowledged();
            ValviRoHelper.getInstance().dismissNotification(context, true, 0);
            ValviRoHelper.pendingDismissal = null;

            unregisterDismissedReceiver(this);
        }
    }
}
