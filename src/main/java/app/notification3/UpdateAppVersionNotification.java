/*
 * Posts an alert about an app update, with the title and texts formatted from string resources
 * around the app name. Unlike the sibling classes, it overrides createNotification and assembles
 * the Notification itself. It first fetches the tap intent, then builds the notification with
 * NotificationCompat, and finally applies sound, vibration and LED settings read from shared
 * preferences. Tapping opens NotificationActivity with activity_type 32, and 32 also serves as the
 * notification id and the PendingIntent request code.
 */
package app.notification3;

import app.util.DateUtils2;
import app.util.FileUtil;
import app.util.StringUtils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Pair;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt;
import com.dormeren.smartms.ui.activity.NotificationActivity;

import java.util.Date;

import preferences.PreferenceHelper;

import app.config7.AppConfig;

public final class UpdateAppVersionNotification extends BaseNotification {



    public UpdateAppVersionNotification(@NonNull Context context) {
        super(context);
    }


    @Override
    public int getDefaults() {
        return Notification.DEFAULT_ALL;
    }

    @Override
    @Nullable
    public String getSubText() {
        // The app name is looked up with a resource string passed as the second argument, then
        // inserted into format resource 2132019271. getContentText uses the same format, so both
        // return equal text.
        return context.getString(2132019271,
                STWAccountManagerKt.INSTANCE.getAppName(context, context.getResources().getString(2132017249)));
    }

    @Nullable
    @Override
    public PendingIntent getContentIntent() {
        STWLoggerHelper.LOGGER.d(Pair.create("UpdateAppVersionNotification", "configIntent"),
                "NOTIFICATION", "Config intent UpdateAppVersionNotification");
        Intent intent = new Intent(context, NotificationActivity.class);
        // The Bundle stays empty, so putExtras adds nothing; only activity_type reaches the
        // activity.
        Bundle bundle = new Bundle();

        intent.putExtra("activity_type", 32);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);



        return PendingIntent.getActivity(context, 32, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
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
    public String getChannelId3() {
        return "DEFAULT_NOTIFICATION_CHANNEL_ID";
    }

    @Override
    public String getChannelName() {
        return context.getString(2132018580);
    }

    @Override
    public int getNotificationType() {
        return 13;
    }

    @Nullable
    @Override
    public String getChannelGroup() {
        return null;
    }

    @Nullable
    @Override
    public Notification createNotification() {



        // The tap intent is resolved before anything is built. If it is null, the method logs and
        // returns null, and no notification is built.
        PendingIntent pendingIntent = getContentIntent();
        if (pendingIntent == null) {
            STWLoggerHelper.LOGGER.d(
                    Pair.create("UpdateAppVersionNotification", "createNotification"),
                    "NOTIFICATION", "No intent received");
            return null;
        }

        // The channel id is written out here and equals what getChannelId3 returns. Sub text fills
        // the content text and the expanded BigTextStyle body, and the formatted "when" text goes
        // into the sub-text slot. setShowWhen(false) hides the system timestamp.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "DEFAULT_NOTIFICATION_CHANNEL_ID")
                .setSmallIcon(2131231861)
                .setTicker(getContentText())
                .setWhen(System.currentTimeMillis())
                .setContentTitle(getTitle())
                .setContentText(getSubText())
                .setLargeIcon(getLargeIcon())
                .setSubText(getWhenText())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getSubText()))
                .setContentIntent(pendingIntent)
                .setShowWhen(false);

        Notification notification = builder.build();
        // Plain assignment discards any flags build() set and leaves only AUTO_CANCEL, so a tap
        // dismisses the alert. PRIORITY_MAX only affects devices that rank by priority rather than
        // by channel importance.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.priority = Notification.PRIORITY_MAX;


        // An empty default means "no sound choice stored". This index value, not the URI below it,
        // drives the sound branch.
        String soundUri = PreferenceHelper.getPreferences(context).getString("setting_notification_sound_uri_index", "");
        String defaultSoundUri =
                Settings.System.DEFAULT_NOTIFICATION_URI == null ? null : Settings.System.DEFAULT_NOTIFICATION_URI.toString();
        // Falls back to the system default notification URI string when no sound URI is stored.
        String notifSoundUri = PreferenceHelper.getPreferences(context).getString("setting_notification_sound_uri", defaultSoundUri);
        // When the vibration setting has never been stored, AppConfig.enableSmsFallback is used as
        // its value.
        boolean vibration = PreferenceHelper.getPreferences(context).getBoolean("setting_notification_vibration", AppConfig.enableSmsFallback);
        // Sound is chosen in three steps. An empty index gives the default sound. An index equal
        // to resource string 2132019040 sets neither a sound nor DEFAULT_SOUND. Any other index
        // uses the stored URI if RingtoneManager can resolve it, and falls back to DEFAULT_SOUND
        // if not.
        if (!StringUtils.isEmpty(soundUri)) {
            if (!soundUri.equals(context.getResources().getString(2132019040))) {
                if (RingtoneManager.getRingtone(context, Uri.parse(notifSoundUri)) != null) {
                    // The stored string is turned into a content URI by FileUtil before it is
                    // assigned.
                    notification.sound = FileUtil.getContentUri(context, notifSoundUri);

                } else {
                    notification.defaults |= Notification.DEFAULT_SOUND;
                }
            }
        } else {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        if (vibration) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        // Using |= keeps the AUTO_CANCEL set above. ONLY_ALERT_ONCE stops a re-post under the same
        // id from sounding or vibrating again.
        notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONLY_ALERT_ONCE;
        notification.ledARGB = 0xff00ff00;
        notification.ledOnMS = 600; //Set led blink
        notification.ledOffMS = 5000; //Set led off

        return notification;
    }

    @Override
    public String getTitle() {
        // The title uses a separate format resource filled with the same app name as the texts.
        return context.getString(2132019272,
                STWAccountManagerKt.INSTANCE.getAppName(context, context.getResources().getString(2132017249)));
    }

    @Override
    public String getContentText() {
        return context.getString(2132019271,
                STWAccountManagerKt.INSTANCE.getAppName(context, context.getResources().getString(2132017249)));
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

    @Override
    public int getNotificationId() {
        return 32;
    }

    @NonNull
    @Override
    public String getTag() {
        return "UPDATE_APP_VERSION";
    }

    @Nullable
    @Override
    public Uri getSound() {
        return null;
    }
}
