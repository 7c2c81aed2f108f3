/*
 * Shows a 30 second prompt to disconnect automatically. Its refuse and accept buttons send
 * broadcasts to NotificationAutomaticDisconnectReceiver, and one custom RemoteViews layout serves
 * every view size. Dismissing it sends the same accept broadcast. The static handler and
 * disconnectTask are shared across instances: before Android O, createNotification schedules the
 * cancel on the main looper. cancelNotification drops that pending task before cancelling tag
 * "TAG_AUTOMATIC_DISCONNECT" with id 27.
 */
package app.notification3;

import app.util.FileUtil;
import app.util.StringUtils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Pair;
import android.widget.RemoteViews;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt;
import com.dormeren.smartms.service.receiver.NotificationAutomaticDisconnectReceiver;
import com.dormeren.smartms.ui.activity.NotificationActivity;

import java.util.concurrent.TimeUnit;

import preferences.PreferenceHelper;

import androidx.core.app.NotificationCompat;

public final class AutomaticDisconnectNotification extends BaseNotification {

    /**
     * These are static so that cancelNotification, which runs without an instance, can remove the
     * pending task. On Android O and later both stay null.
     */
    public static Runnable disconnectTask;
    public static Handler handler;

    public static void cancelNotification(final Context context) {
        //Removing Pending Disconnect RunTasks
        if (handler != null)
            handler.removeCallbacks(disconnectTask);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel("TAG_AUTOMATIC_DISCONNECT", 27);
        STWLoggerHelper.LOGGER.d(Pair.create("AutomaticDisconnectNotification", "cancelNotification"), "NOTIFICATION", "Cancel automatic disconnect Notification");
    }

    public AutomaticDisconnectNotification(final Context context) {
        super(context);
    }

    @Override
    public final boolean shouldShow() {
        return true;
    }

    @Override
    public final int getNotificationId() {
        return 27;
    }

    @Override
    public final String getTag() {
        return "TAG_AUTOMATIC_DISCONNECT";
    }

    @Override
    public final String getSubText() {
        // The app name is passed into the resource string as its only format argument.
        return context.getString(2132017289, STWAccountManagerKt.INSTANCE.getAppName(context, context.getResources().getString(2132017249)));
    }

    @Override
    public final String getWhenText() {
        return null;
    }

    @Override
    public final String getTitle() {
        return context.getString(2132017290);
    }

    @Override
    public final RemoteViews getContentView() {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), 2131558606);

        // The title reads the same resource as getContentText and getChannelName, so the layout,
        // ticker and channel share that wording.
        remoteViews.setTextViewText(R.id.sw_title, getTitle());
        remoteViews.setTextViewText(R.id.text, getSubText());

        return remoteViews;
    }

    @Override
    public final PendingIntent getContentIntent() {
        Intent resultIntent = new Intent(MainApplication.getContext(), NotificationActivity.class);
        resultIntent.putExtra("activity_type", 27);
        // The action is the current time in milliseconds. Each intent therefore differs under
        // PendingIntent matching, and the fixed request code 6 never picks up an older
        // PendingIntent.
        resultIntent.setAction(Long.toString(System.currentTimeMillis()));
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return PendingIntent.getActivity(context, 6, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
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
        return context.getString(2132017290);
    }

    @Override
    public final String getChannelId3() {
        return "AUTO_DISCONNECT_CHANNEL_ID";
    }

    @Override
    public final String getChannelName() {
        return context.getString(2132017290);
    }

    @Override
    public final String getChannelGroup() {
        return null;
    }

    @Override
    public final int getDefaults() {
        return Notification.DEFAULT_ALL;
    }

    @Override
    public final int getNotificationType() {
        return 34;
    }

    @Override
    public final Notification createNotification() {

        PendingIntent intent = getContentIntent();
        RemoteViews remoteViews = getContentView();

        if (intent == null) {
            STWLoggerHelper.LOGGER.d(Pair.create("AutomaticDisconnectNotification", "createNotification"), "NOTIFICATION", "No intent received");
            return null;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelId3());
        builder.setSmallIcon(2131231861);
        builder.setTicker(getContentText());
        builder.setWhen(System.currentTimeMillis());
        builder.setCustomContentView(remoteViews);
        builder.setCustomHeadsUpContentView(remoteViews);
        builder.setCustomBigContentView(remoteViews);
        // The BigTextStyle has no text of its own; the custom views set above supply the content.
        builder.setStyle(new NotificationCompat.BigTextStyle());
        builder.setContentIntent(intent);
        builder.setAutoCancel(false);
        builder.setOngoing(false);
        builder.setGroup("group_not_clear");
        builder.setGroupSummary(false);
        // On Android O and later the system removes the notification after 30 seconds. Older
        // versions ignore this and rely on the handler further down.
        builder.setTimeoutAfter(TimeUnit.SECONDS.toMillis(30L));
        // The delete intent and the accept button use the same request code 1846, receiver and
        // action, so they resolve to one PendingIntent. The refuse button differs only in its
        // action, which is enough to make it separate. Dismissal therefore sends the accept
        // broadcast.
        builder.setDeleteIntent(PendingIntent.getBroadcast(context, 1846, new Intent(context, NotificationAutomaticDisconnectReceiver.class)
                .setAction("AUTOMATIC_DISCONNECT_ACCEPT_ACTION"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        builder.setShowWhen(false);
        // 2 is PRIORITY_MAX on the builder. It matches the priority field set after build.
        builder.setPriority(2);
        // Passing true asks the system to show the same activity intent full-screen rather than
        // only in the shade.
        builder.setFullScreenIntent(intent, true);
        // The pattern alternates off and on: wait 0 ms, vibrate 200, pause 500, vibrate 300, pause
        // 500.
        builder.setVibrate(new long[]{0, 200, 500, 300, 500});
        builder.addAction(new NotificationCompat.Action(0,
                context.getString(2132017363), PendingIntent.getBroadcast(context, 1846, new Intent(context, NotificationAutomaticDisconnectReceiver.class).setAction("AUTOMATIC_DISCONNECT_REFUSE_ACTION"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)));
        builder.addAction(new NotificationCompat.Action(0,
                context.getString(2132017766), PendingIntent.getBroadcast(context, 1846, new Intent(context, NotificationAutomaticDisconnectReceiver.class).setAction("AUTOMATIC_DISCONNECT_ACCEPT_ACTION"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)));

        Notification notification = builder.build();
        STWLoggerHelper.LOGGER.d(Pair.create("AutomaticDisconnectNotification", "createNotification"), "NOTIFICATION", "AUTOMATIC DISCONNECT : FLAG_NO_CLEAR");
        // This assignment replaces the flags the builder produced, so it must come before the |=
        // below. FLAG_AUTO_CANCEL is not set, so a tap leaves the notification showing.
        notification.flags = Notification.FLAG_NO_CLEAR;
        notification.priority = Notification.PRIORITY_MAX;

        // The sound uses the same three-way rule as the account expired notification. There is no
        // vibration preference here; vibration comes only from the pattern on the builder.
        String soundChoice = PreferenceHelper.getDefaultPreferences(context).getString("setting_notification_sound_uri_index", "");
        String defaultSoundUri = null;
        if (Settings.System.DEFAULT_NOTIFICATION_URI != null)
            defaultSoundUri = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
        String soundChosen = PreferenceHelper.getDefaultPreferences(context).getString("setting_notification_sound_uri", defaultSoundUri);

        if (!StringUtils.isEmpty(soundChoice)) {
            if (!soundChoice.equals(context.getResources().getString(2132019040)))
                if (RingtoneManager.getRingtone(context, Uri.parse(soundChosen)) != null)
                    notification.sound = FileUtil.getContentUri(context, soundChosen);
                else
                    notification.defaults |= Notification.DEFAULT_SOUND;
        } else
            notification.defaults |= Notification.DEFAULT_SOUND;

        notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONLY_ALERT_ONCE;
        notification.ledARGB = 0xff00ff00;
        notification.ledOnMS = 600;
        notification.ledOffMS = 5000;

        // Before Android O the 30 second timeout is handled here by a delayed task.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            handler = new Handler(Looper.getMainLooper());
            // The lambda captures this call's context. Each call before O replaces both statics,
            // and cancelNotification removes whichever task is held at that moment.
            disconnectTask = () -> cancelNotification(context);

            handler.postDelayed(disconnectTask, TimeUnit.SECONDS.toMillis(30L));
        }

        return notification;
    }
}
