/*
 * Builds antivirus alerts of three kinds: process, message and account. The type field picks the
 * tag, subtext and tap intent extras for each kind. The caller supplies the id, so several alerts
 * of one kind can show at once under a shared tag. clear cancels one alert by tag and id, so the
 * caller must pass the tag that getTag gives for that kind. No createNotification is defined here;
 * building is inherited from BaseNotification.
 */
package app.notification3;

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
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt;
import com.dormeren.smartms.ui.activity.NotificationActivity;

public final class AntiVirusNotification extends BaseNotification {

    // Kinds of alert. For a process the UUID is given to the constructor; for a message
    // the notification id is also the thread id.
    private static final int PROCESS = 1;
    private static final int MESSAGE = 2;
    private static final int ACCOUNT = 3;

    public final int notificationId;
    /**
     * Only the process constructor sets this. The other constructor leaves it null, and only the
     * process branch of getContentIntent reads it.
     */
    public String processUuid;
    public final int type;

    public static void clear(int id, String tag) {
        NotificationManager notificationManager = (NotificationManager)
                MainApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(tag, id);
        STWLoggerHelper.LOGGER.d(Pair.create("AntiVirusNotification", "clear"), "NOTIFICATION", "Cancel AntiVirus Notification");
    }

    public AntiVirusNotification(final Context context, String processUuid, int notificationId) {
        super(context);
        this.processUuid = processUuid;
        this.notificationId = notificationId;
        this.type = PROCESS;
    }

    /**
     * The type is stored without a check. A value outside 1 to 3 gives a null tag and takes the
     * account branches of getSubText and getContentIntent.
     */
    public AntiVirusNotification(final Context context, int notificationId, int type) {
        super(context);
        this.notificationId = notificationId;
        this.type = type;
    }

    @Override
    public final boolean shouldShow() {
        return true;
    }

    @Override
    public final int getNotificationId() {
        return notificationId;
    }

    @Override
    public final int getNotificationType() {
        return 2;
    }

    @Override
    public final String getTag() {
        if (type == MESSAGE) {
            return "ANTIVIRUS_MESSAGE";
        } else if (type == PROCESS) {
            return "ANTIVIRUS_PROCESS";
        } else if (type == ACCOUNT) {
            return "ANTIVIRUS_ACCOUNT";
        }

        return null;
    }

    @Override
    public final String getSubText() {
        if (type == MESSAGE) {
            return context.getString(2132017243);
        } else if (type == PROCESS) {
            return context.getString(2132017245);
        } else {
            // Every type other than MESSAGE and PROCESS gets this text, unknown values included.
            return context.getString(2132017244);
        }
    }

    @Override
    public final String getWhenText() {
        return null;
    }

    @Override
    public final String getTitle() {
        return STWAccountManagerKt.INSTANCE.getAppName(context, context.getResources().getString(2132017249));
    }

    @Override
    public final RemoteViews getContentView() {
        return null;
    }

    @Override
    public final PendingIntent getContentIntent() {
        STWLoggerHelper.LOGGER.d(Pair.create("AntiVirusNotification", "configIntent"), "NOTIFICATION", "Config intent AntiVirus Notification");

        Intent resultIntent = new Intent(context, NotificationActivity.class);
        Bundle data = new Bundle();

        if (type == MESSAGE) {
            resultIntent.putExtra("activity_type", 18);
            data.putInt("ENTRANCE_TYPE", 5);
            // A message alert sends its thread as the decimal string of the id; for example, id 42
            // gives "42".
            data.putString("data_thread", String.valueOf(notificationId));
        } else if (type == PROCESS) {
            resultIntent.putExtra("activity_type", 22);
            data.putInt("ENTRANCE_TYPE", 27);
            data.putString("process_uuid", processUuid);
        } else {
            resultIntent.putExtra("activity_type", 20);
            data.putInt("notification", 37);
        }

        // This is put after the branch so every kind carries it.
        data.putBoolean("data_notification", true);
        resultIntent.putExtras(data);

        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is the caller's id. Alerts with different ids get separate
        // PendingIntents, while a repeat with the same id replaces the earlier extras. setFlags
        // replaces any flags already on the intent.
        return PendingIntent.getActivity(context, notificationId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public final Bitmap getLargeIcon() {
        return null;
    }

    @Override
    public final Uri getSound() {
        return null;
    }

    @Override
    public final String getContentText() {
        return STWAccountManagerKt.INSTANCE.getAppName(context, context.getResources().getString(2132017249));
    }

    @Override
    public final String getChannelId3() {
        return "DEFAULT_NOTIFICATION_CHANNEL_ID";
    }

    @Override
    public final String getChannelName() {
        return context.getString(2132018580);
    }

    @Override
    public final String getChannelGroup() {
        return null;
    }

    @Override
    public final int getDefaults() {
        // Returning 0 requests no default sound, vibration or light through this value, unlike the
        // DEFAULT_ALL returned by the other notifications here.
        return 0;
    }
}
