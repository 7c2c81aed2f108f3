/*
 * Builds the system notification shown when something is found infected, in one of three variants
 * (process, message, account). The variant chosen at construction drives the tag, the content text
 * and the extras put on the tap intent that opens NotificationActivity. The notification id either
 * comes from a process item's id or is passed in directly, and it is reused as the PendingIntent
 * request code. A static helper cancels a posted notification by tag and id through the system
 * NotificationManager, so callers can clear it without keeping an instance.
 */
package com.dormeren.smartms.data.notification;

import android.app.NotificationManager;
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
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.ProcessItem;
import com.dormeren.smartms.ui.activity.NotificationActivity;
import com.teamontherun.R;

import f.t.a.j.c.AbstractNotification;

public class AntiVirusNotification extends AbstractNotification {

    /**
     * Serves as the notification id and the PendingIntent request code; for MESSAGE it is also
     * sent as the thread extra.
     */
    public int notificationId;
    public AntiVirusType type;
    /**
     * Set only by the ProcessItem constructor; with the int-id constructor it stays null, and a
     * PROCESS intent then carries null for process_uuid.
     */
    public String processUuid;

    public enum AntiVirusType {
        PROCESS,
        MESSAGE,
        ACCOUNT
    }

    public AntiVirusNotification(@NonNull Context context, @NonNull ProcessItem process, @NonNull AntiVirusType type) {
        super(context);
        this.processUuid = process.getProcessUUID();
        // Integer.parseInt throws NumberFormatException unless the id is a plain decimal integer,
        // e.g. "42" gives 42 and "abc" throws.
        this.notificationId = Integer.parseInt(process.getId());
        this.type = type;
    }

    public AntiVirusNotification(@NonNull Context context, int notificationId, @NonNull AntiVirusType type) {
        super(context);
        this.notificationId = notificationId;
        this.type = type;
    }

    @Nullable
    @Override
    public String getTag() {
        // Each enum value maps to its own tag; null is returned only when type itself is null.
        if (type == AntiVirusType.MESSAGE) {
            return "ANTIVIRUS_MESSAGE";

        } else if (type == AntiVirusType.PROCESS) {
            return "ANTIVIRUS_PROCESS";

        } else if (type == AntiVirusType.ACCOUNT) {
            return "ANTIVIRUS_ACCOUNT";
        }
        return null;
    }

    @Override
    public int getNotificationId() {
        return notificationId;
    }

    @Nullable
    @Override
    public Uri getSound() {
        return null;

    }

    @Override
    public int getColor() {
        return 0;
    }

    @Override
    public int getSmallIcon() {
        return R.drawable.notification_top_icon_lollipop;
    }

    @NonNull
    @Override
    public String getSubText() {
        return context.getResources().getString(R.string.app_name);
    }

    @NonNull
    @Override
    public String getContentText() {
        // ACCOUNT has no branch of its own and falls into else, so it shows the photo-infected
        // text.
        if (type == AntiVirusType.MESSAGE) {
            return context.getString(R.string.antivirus_attachment_infected);

        } else if (type == AntiVirusType.PROCESS) {
            return context.getString(R.string.antivirus_process_infected);

        } else {
            return context.getString(R.string.antivirus_photo_infected);
        }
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
        return context.getResources().getString(R.string.app_name);
    }

    @Override
    public boolean shouldDisplay() {
        return true;
    }

    @Nullable
    @Override
    public RemoteViews getCustomContentView() {
        return null;
    }

    @Nullable
    @Override
    public String getGroupId() {
        return null;
    }

    @Nullable
    @Override
    public String getSummaryText() {
        return null;
    }

    @NonNull
    @Override
    public PendingIntent getContentIntent() {
        STWLoggerHelper.LOGGER.d(Pair.create("AntiVirusNotification", "configIntent"), "NOTIFICATION", "Config intent AntiVirus Notification");
        Intent intent = new Intent(context, NotificationActivity.class);

        Bundle bundle = new Bundle();

        // Each variant sends NotificationActivity a different activity_type and entrance data:
        // MESSAGE sends the thread id as a string, PROCESS sends the process uuid.
        if (type == AntiVirusType.MESSAGE) {
            intent.putExtra("activity_type", 18);
            bundle.putInt("ENTRANCE_TYPE", 5);
            bundle.putString("data_thread", String.valueOf(notificationId));

        } else if (type == AntiVirusType.PROCESS) {
            intent.putExtra("activity_type", 22);
            bundle.putInt("ENTRANCE_TYPE", 27);
            bundle.putString("process_uuid", processUuid);

        } else {
            // ACCOUNT puts its value under the "notification" key and sets no ENTRANCE_TYPE,
            // unlike the other two variants.
            intent.putExtra("activity_type", 20);
            bundle.putInt("notification", 37);
        }

        // Set for every variant after the branch, so the receiving activity can tell it was opened
        // from a notification.
        bundle.putBoolean("data_notification", true);
        intent.putExtras(bundle);

        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Using notificationId as the request code keeps distinct ids from sharing one
        // PendingIntent; FLAG_UPDATE_CURRENT makes a repeat with the same id replace the extras of
        // the existing one.
        return PendingIntent.getActivity(context
                , notificationId
                , intent
                , PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @NonNull
    @Override
    public String getChannelName() {
        return context.getString(R.string.notification_channel_name_default);
    }

    @Override
    public int getNotificationType() {
        return 2;
    }

    @NonNull
    @Override
    public String getChannelId() {
        return "DEFAULT_NOTIFICATION_CHANNEL_ID";
    }

    /**
     * Method used to cancel or clear a notification by tag and notificationId
     *
     * @param tag        notification tag
     * @param responseId - NotificationId
     */
    public static void cancelNotification(@NonNull String tag, int responseId) {
        // Uses the application context, so this static method works without an instance; tag and
        // id must match what was posted for the cancel to take effect.
        NotificationManager notificationManager =
                (NotificationManager) MainApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(tag, responseId);

        STWLoggerHelper.LOGGER.d(Pair.create("AntiVirusNotification", "clear"), "NOTIFICATION", "Cancel AntiVirus Notification");
    }
}
