/*
 * Builds the notification shown for an expired account, always under tag "ACCOUNT_EXPIRED" and id
 * 21, so the static clear method can cancel it without an instance. The getters supply the text,
 * channel and tap intent. createNotification puts them into a NotificationCompat builder, then
 * edits the built Notification directly to set flags, priority, sound, vibration and LED light.
 * Tapping it opens NotificationActivity with the admin name and email as extras.
 */
package app.notification3;

import app.util.DateUtils2;
import app.util.FileUtil;
import app.util.StringUtils;
import app.config7.AppConfig;

import android.app.Notification;
import android.app.NotificationManager;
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

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.NotificationActivity;

import java.util.Date;

import preferences.PreferenceHelper;

import androidx.core.app.NotificationCompat;

public final class AccountExpiredNotification extends BaseNotification {

    public final String adminName;
    public final String adminEmail;

    /**
     * Cancels by the same tag and id that getTag and getNotificationId return. If either changes,
     * it must change in both places, or this call will miss the notification.
     */
    public static void clear() {
        NotificationManager notificationManager = (NotificationManager) MainApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel("ACCOUNT_EXPIRED", 21);
        STWLoggerHelper.LOGGER.d(Pair.create("AccountExpiredNotification", "clear"), "NOTIFICATION", "Cancel Account Expired Notification");
    }

    public AccountExpiredNotification(final Context context, final String adminName, final String adminEmail) {
        super(context);
        this.adminName = adminName;
        this.adminEmail = adminEmail;
    }

    @Override
    public final boolean shouldShow() {
        return true;
    }

    @Override
    public final int getNotificationId() {
        return 21;
    }

    @Override
    public final String getTag() {
        return "ACCOUNT_EXPIRED";
    }

    @Override
    public final String getSubText() {
        return context.getString(2132018574);
    }

    @Override
    public final String getWhenText() {
        Date date = new Date(System.currentTimeMillis());
        return DateUtils2.formatDateTime(context, date, true);
    }

    @Override
    public final String getTitle() {
        return context.getString(2132018575);
    }

    @Override
    public final RemoteViews getContentView() {
        return null;
    }

    @Override
    public final PendingIntent getContentIntent() {
        STWLoggerHelper.LOGGER.d(Pair.create("AccountExpiredNotification", "configIntent"), "NOTIFICATION", "Config intent Account Expired Notification");
        Intent resultIntent = new Intent(context, NotificationActivity.class);

        Bundle data = new Bundle();
        resultIntent.putExtra("activity_type", 17);
        data.putInt("page", 1);
        data.putInt("notification", 18);

        data.putString("admin_name", adminName);
        data.putString("admin_email", adminEmail);
        resultIntent.putExtras(data);

        // on commence une nouvelle tache
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The notification id doubles as the request code. PendingIntent matching ignores extras,
        // so a later call with this code and the same target reuses the PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces its extras with the new admin values.
        return PendingIntent.getActivity(context, getNotificationId(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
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
        return context.getString(2132018575);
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
    public final int getDefaults() {
        return Notification.DEFAULT_ALL;
    }

    @Override
    public final int getNotificationType() {
        return 1;
    }

    @Override
    public final String getChannelGroup() {
        return null;
    }

    @Override
    public final Notification createNotification() {

        // If no intent comes back, nothing is built and the caller gets null instead of a
        // notification.
        PendingIntent intent = getContentIntent();
        if (intent == null) {
            STWLoggerHelper.LOGGER.d(Pair.create("AccountExpiredNotification", "createNotification"), "NOTIFICATION", "No intent received");
            return null;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelId3());
        builder.setSmallIcon(2131231861);
        builder.setTicker(getContentText());
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(getTitle());
        // The collapsed line and the expanded BigTextStyle both show getSubText. getContentText is
        // used only as the ticker, and the formatted time from getWhenText fills the subtext line.
        builder.setContentText(getSubText());
        builder.setLargeIcon(null);
        builder.setSubText(getWhenText());
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(getSubText());
        builder.setStyle(style);
        builder.setContentIntent(intent);
        // The timestamp set above is hidden. The time in the subtext line stands in for it.
        builder.setShowWhen(false);
        Notification notification = builder.build();
        // This plain assignment replaces the flags the builder produced, so it must come before
        // the |= further down; in the other order the light and alert-once bits would be lost.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.priority = Notification.PRIORITY_MAX;

        // Sound and vibration come from the user's preferences.
        String soundChoice = PreferenceHelper.getDefaultPreferences(context).getString("setting_notification_sound_uri_index", "");
        String defaultSoundUri = null;
        if (Settings.System.DEFAULT_NOTIFICATION_URI != null)
            defaultSoundUri = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
        // If no sound was ever saved, this falls back to the system default notification URI
        // string. It is null when that URI is null.
        String soundChosen = PreferenceHelper.getDefaultPreferences(context).getString("setting_notification_sound_uri", defaultSoundUri);
        // If the vibration preference was never saved, its default is AppConfig.enableSmsFallback
        // rather than a fixed value.
        boolean vibration = PreferenceHelper.getDefaultPreferences(context).getBoolean("setting_notification_vibration", AppConfig.enableSmsFallback);

        // There are three cases. An empty index adds the system default sound. An index equal to
        // the resource string compared here adds no sound at all. Any other index plays the saved
        // URI if RingtoneManager resolves it; a URI whose ringtone is gone gives null and falls
        // back to DEFAULT_SOUND.
        if (!StringUtils.isEmpty(soundChoice)) {
            if (!soundChoice.equals(context.getResources().getString(2132019040)))
                if (RingtoneManager.getRingtone(context, Uri.parse(soundChosen)) != null)
                    notification.sound = FileUtil.getContentUri(context, soundChosen);
                else
                    notification.defaults |= Notification.DEFAULT_SOUND;
        } else
            notification.defaults |= Notification.DEFAULT_SOUND;

        if (vibration)
            notification.defaults |= Notification.DEFAULT_VIBRATE;

        // FLAG_ONLY_ALERT_ONCE stops a repost under the same tag and id from alerting again.
        // FLAG_SHOW_LIGHTS makes the LED fields below take effect.
        notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONLY_ALERT_ONCE;
        // The LED is opaque green, lit for 600 ms and then off for 5000 ms, repeating.
        notification.ledARGB = 0xff00ff00;
        notification.ledOnMS = 600;
        notification.ledOffMS = 5000;

        return notification;
    }
}
