package app.notification3;

import app.util.CommonUtil;
import app.util.NotificationChannelUtil;
import app.util.StringUtils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Pair;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.SmartMsSDK;
import com.dormeren.smartms.lib.core.api.account.STWAccountManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import preferences.PreferenceHelper;

import androidx.core.app.NotificationCompat;

/**
 * Define a generic API to define the various settings of a {@link Notification} to build it dynamically.
 */
public abstract class BaseNotification {

    public final Context context;

    public BaseNotification(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Create a notification.
     *
     * @return notification that has been generated or null if it can't be.
     */
    @Nullable
    public Notification createNotification() {
        // Check if the user is authenticated
        if (!STWAccountManager.getInstance().isUserAuthenticated(context)) {
            // Nothing is built for a signed-out user, so showNotification posts nothing and no
            // channel is created.
            STWLoggerHelper.LOGGER.w(Pair.create("BaseNotification", "createNotification"), "NOTIFICATION",
                    "Application is not active. Can't show notification!");
            return null;
        }
        // Both states are read before any builder work; they only gate the full-screen intent
        // further down.
        boolean isApplicationActive = SmartMsSDK.getInstance().isApplicationActive();
        boolean isApplicationDisplayed = CommonUtil.isApplicationInForeground(context);

        PendingIntent contentIntent = getContentIntent();

        // The content intent is required: a subclass that returns null here suppresses the
        // notification entirely.
        if (contentIntent == null) {
            STWLoggerHelper.LOGGER.d(Pair.create("BaseNotification", "createNotification"), "NOTIFICATION",
                    "No intent received");
            return null;
        }

        boolean onGoing = false;
        boolean autoCancel;
        // Types 17, 4, 25 and 26 stay pinned until cancelled in code; type 31 is ongoing but still
        // auto-cancels on tap.
        if (getNotificationType() == 17 || getNotificationType() == 4 || getNotificationType() == 25 || getNotificationType() == 26) {
            autoCancel = false;
            onGoing = true;
        } else {
            autoCancel = true;
            if (getNotificationType() == 31) {
                onGoing = true;
            }
        }

        RemoteViews contentView = getContentView();
        NotificationCompat.Builder builder;
        // A custom RemoteViews replaces title, text, large icon and big-text style, so only
        // ticker, time and flags are set on this path.
        if (contentView != null) {
            builder = new NotificationCompat.Builder(context, getChannelId3());
            builder.setSmallIcon(R.drawable.ic_logo);
            builder.setTicker(getContentText());
            builder.setWhen(System.currentTimeMillis());
            builder.setContent(contentView);
            builder.setContentIntent(contentIntent);
            builder.setOngoing(onGoing);
            builder.setAutoCancel(autoCancel);
        } else {
            // create builder
            builder = new NotificationCompat.Builder(context, getChannelId3());
            builder.setSmallIcon(R.drawable.ic_logo);
            builder.setTicker(getContentText());
            builder.setWhen(System.currentTimeMillis()); /** Set time to show */
            builder.setContentTitle(getTitle()); /** Set Title */
            builder.setContentText(getSubText()); /** Set Text (Smaller than Title)*/
            builder.setLargeIcon(getLargeIcon());
            builder.setSubText(getWhenText());
            // The big-text style repeats the sub text so the expanded notification shows the full
            // body.
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(getSubText());
            builder.setStyle(style);
            /*Notification Pending Intent*/
            builder.setContentIntent(contentIntent);
            builder.setOngoing(onGoing);
            builder.setAutoCancel(autoCancel);
        }
        // The same pinned types plus 31 share one group key and never act as summary, keeping them
        // apart from clearable notifications.
        if (getNotificationType() == 17 || getNotificationType() == 4 || getNotificationType() == 25 || getNotificationType() == 26 || getNotificationType() == 31) {
            builder.setGroup("group_not_clear");
            builder.setGroupSummary(false);
        }
        builder.setShowWhen(false);

        // Cancel intent
        PendingIntent deleteIntent = getDeleteIntent();
        if (deleteIntent != null) {
            builder.setDeleteIntent(deleteIntent);
        }

        // Full-screen intent
        if (("MAN_DOWN_DETECTED".equals(getTag())
                || "BELVIVO_DETECTED".equals(getTag())
                || "NO_CONNECTION".equals(getTag())
                || "MAN_DOWN_CALIBRATION".equals(getTag()))
                && isApplicationActive
                && !isApplicationDisplayed) {
            builder.setFullScreenIntent(contentIntent, true);
        }

        // create notification from builder
        Notification notification = builder.build();
        // These flags overwrite whatever the builder set, so the earlier setFlag calls do not
        // decide the final flags.
        if (getNotificationType() == 17 || getNotificationType() == 4 || getNotificationType() == 25 || getNotificationType() == 26 || getNotificationType() == 31) {
            STWLoggerHelper.LOGGER.d(Pair.create("BaseNotification", "createNotification"), "NOTIFICATION",
                    "VOIP : FLAG_NO_CLEAR");
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        } else {
            notification.flags = Notification.FLAG_AUTO_CANCEL;
        }
        // PRIORITY_MAX only affects pre-channel devices; on channel devices the channel importance
        // rules.
        notification.priority = Notification.PRIORITY_MAX;
        // vibrate ?
        if (getNotificationType() == 17 || getNotificationType() == 20) {
            notification.sound = null;
            notification.vibrate = null;
        } else {
            // set default sound & vibrate based on user prefs (sound and/or vibrate)
            int defaults = getDefaults();
            // -1 means no user preference; any other value is OR-ed into the defaults.
            if (defaults != -1) {
                notification.defaults |= defaults;
            }
            // specify sound/vibrate as normal
            Uri sound = getSound();
            if (sound != null) {
                notification.sound = sound;
            } else {
                // if no sound specified use the default one
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
        }

        // Alert once and show lights
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_SHOW_LIGHTS;
        notification.ledARGB = Color.GREEN;
        notification.ledOnMS = 600;
        notification.ledOffMS = 5000;

        return notification;
    }

    /**
     * Creates or updates the channel for getChannelId3 on devices with channels; a no-op
     * elsewhere.
     */
    public final void createNotificationChannel() {
        if (NotificationChannelUtil.supportsNotificationChannels()) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = NotificationChannels.getOrCreateChannel(
                    notificationManager, getChannelId3(), getChannelName(),
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_NONE);
            if (channel != null) {
                // set channel group if necessary
                String group = getChannelGroup();
                if (!StringUtils.isEmpty(group)) {
                    channel.setGroup(group);
                }

                // set other properties for auto-disconnect notification
                if (getChannelId3().startsWith("AUTO_DISCONNECT_CHANNEL_ID")) {
                    // Pattern alternates off and on milliseconds, starting with a 0 ms delay.
                    channel.setVibrationPattern(new long[]{0, 200, 500, 300, 500});
                }
                // Called again even for an existing channel, so the properties set above are
                // reapplied each time.
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Show a notification.
     */
    public void showNotification() {
        Notification notification = createNotification();
        if (notification != null) {
            String tag = getTag();
            int id = getNotificationId();
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // check if notification is still valid
            if (shouldShow()) {
                // The channel must exist before notify, or the post is dropped on channel devices.
                createNotificationChannel();
                STWLoggerHelper.LOGGER.i(Pair.create("BaseNotification", "showNotification"), "NOTIFICATION",
                        "Show notification (tag=" + tag + ", id=" + id + ")");
                try {
                    nm.notify(tag, id, notification);
                } catch (Exception e) { //catch Exception internal error
                    STWLoggerHelper.LOGGER.d(Pair.create("BaseNotification", "showNewMessageNotification"), "NOTIFICATION", "Error while trying to open external ringtone when the permission of storage is not granted");
                    resetSoundSetting();
                }
            } else {
                STWLoggerHelper.LOGGER.i(Pair.create("BaseNotification", "showNotification"), "NOTIFICATION",
                        "Notification is not valid to show (tag=" + tag + ", id=" + id + ")");
            }
        }
    }

    /**
     * Reset the user sound setting of the notification channel to the default notification sound
     */
    public final void resetSoundSetting() {
        int channelTypeIndex;
        String uriString;
        String keyFileIndex;
        final Uri defaultRingtone = Settings.System.DEFAULT_NOTIFICATION_URI;

        channelTypeIndex = NotificationChannels.getChannelTypeIndex(getChannelId3());

        if (channelTypeIndex == 1) {
            uriString = "setting_notification_sound_uri";
            keyFileIndex = "setting_notification_sound_uri_index";

        } else if (channelTypeIndex == 2) {
            uriString = "setting_notification_my_business_sound_uri";
            keyFileIndex = "setting_notification_my_business_sound_uri_index";
        } else {
            return;
        }
        PreferenceHelper.getEditor(context).putString(uriString, defaultRingtone.toString());
        // The stored file index is cleared so it no longer points at the rejected sound.
        PreferenceHelper.getEditor(context).putString(keyFileIndex, "");

        // The channel is updated after the preferences, so both name the same default URI.
        NotificationChannels.updateChannelRingtone(context, getChannelId3(), getChannelName(), defaultRingtone, channelTypeIndex);
    }

    /**
     * @return the text under the notification title
     */
    @Nullable
    public abstract String getSubText();

    /**
     * Get the time text displayed in the top-right corner of the notification
     *
     * @return the when text if the notification
     */
    @Nullable
    public abstract String getWhenText();

    /**
     * @return the title of the notification
     */
    @Nullable
    public abstract String getTitle();

    /**
     * @return the RemoteViews object of the notification
     */
    @Nullable
    public abstract RemoteViews getContentView();

    /**
     * @return the content intent of the notification
     */
    @Nullable
    public abstract PendingIntent getContentIntent();

    /**
     * @return the delete intent of the notification
     */
    @Nullable
    public PendingIntent getDeleteIntent() {
        return null;
    }

    /**
     * @return the large icon of the notification
     */
    @Nullable
    public abstract Bitmap getLargeIcon();

    /**
     * @return the sound of the notification
     */
    @Nullable
    public abstract Uri getSound();

    /**
     * @return the content text of the notification
     */
    @NonNull
    public abstract String getContentText();

    /**
     * @return the default preference value for vibrate on sound
     */
    public abstract int getDefaults();

    /**
     * @return the id of the NotificationChannel on android O
     */
    @NonNull
    public abstract String getChannelId3();

    /**
     * @return the name of the NotificationChannel on android O
     */
    @NonNull
    public abstract String getChannelName();

    /**
     * @return the notification type
     */
    public abstract int getNotificationType();

    /**
     * @return the group of the NotificationChannel on android O
     */
    @Nullable
    public abstract String getChannelGroup();

    /**
     * @return true if the notification should be displayed
     */
    public abstract boolean shouldShow();

    /**
     * @return the id of the {@link #createNotification()}
     */
    public abstract int getNotificationId();

    /**
     * @return the tag of the {@link #createNotification()}
     */
    @Nullable
    public abstract String getTag();
}
