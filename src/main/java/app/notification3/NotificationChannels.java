/*
 * Manages the app's notification channels, working around the platform rule that an app cannot
 * change a channel's importance or sound once it is registered. Five channel kinds, numbered 1 to
 * 5 (message, my business, VoIP call, PTT call, mute emergency call), each keep a version counter
 * in preferences. buildChannelId increments that counter and returns the base id with _N appended,
 * getVersionedChannelId reads the current N, and getChannelTypeIndex maps an id back to its
 * number. To change a setting, recreateChannel deletes the old channel and copies its settings
 * onto the next versioned id; the caller then edits the copy and registers it. Below Android O,
 * where channels do not exist, most methods skip their work and return null, a default importance
 * or an unversioned id.
 */
package app.notification3;

import preferences.PreferenceHelper;
import app.util.StringUtils;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

/**
 * this class is used to build and edit all notification channels
 */

public abstract class NotificationChannels {

    /**
     * Base channel ids. The five kinds with version counters get _N appended on Android O and
     * later, and the others are used as they are.
     */
    public static final String DEFAULT_NOTIFICATION_CHANNEL_ID = "DEFAULT_NOTIFICATION_CHANNEL_ID";
    public static final String MESSAGE_NOTIFICATION_CHANNEL_ID = "MESSAGE_NOTIFICATION_CHANNEL_ID";
    public static final String MY_BUSINESS_NOTIFICATION_CHANNEL_ID = "MY_BUSINESS_NOTIFICATION_CHANNEL_ID";
    public static final String VOIP_CALL_NOTIFICATION_CHANNEL_ID = "VOIP_CALL_NOTIFICATION_CHANNEL_ID";
    public static final String PTT_CALL_NOTIFICATION_CHANNEL_ID = "PTT_CALL_NOTIFICATION_CHANNEL_ID";
    public static final String MUTE_EMERGENCY_CALL_NOTIFICATION_CHANNEL_ID =
            "MUTE_EMERGENCY_CALL_NOTIFICATION_CHANNEL_ID";
    public static final String EMERGENCY_NOTIFICATION_ALERT_ON_CHANNEL_ID =
            "EMERGENCY_NOTIFICATION_ALERT_ON_CHANNEL_ID";
    public static final String MAN_DOWN_NOTIFICATION_CHANNEL_ID = "MAN_DOWN_NOTIFICATION_CHANNEL_ID";
    public static final String LONE_WORKER_SERVICE_CHANNEL_ID = "LONE_WORKER_SERVICE_CHANNEL_ID";
    /**
     * Group ids returned by getChannelGroupId; NotificationApi.setChannelGroup also uses the
     * messages group.
     */
    public static final String MESSAGES_NOTIFICATION_GROUP_ID = "MESSAGES_NOTIFICATION_GROUP_ID";
    public static final String MY_BUSINESS_NOTIFICATION_GROUP_ID = "MY_BUSINESS_NOTIFICATION_GROUP_ID";
    public static final String VOIP_CALL_NOTIFICATION_GROUP_ID = "VOIP_CALL_NOTIFICATION_GROUP_ID";
    public static final String EMERGENCY_NOTIFICATION_GROUP_ID = "EMERGENCY_NOTIFICATION_GROUP_ID";

    /**
     * Preference keys for the version counters of each kind. A missing key reads as 0, so
     * versioned ids end in _0 until buildChannelId first runs.
     */
    private static final String PREFERENCE_MESSAGE_NOTIFICATION_CHANNEL_ID_VERSION = "message_notification_channel_id_version";
    private static final String PREFERENCE_MY_BUSINESS_NOTIFICATION_CHANNEL_ID_VERSION =
            "my_business_notification_channel_id_version";
    private static final String PREFERENCE_VOIP_CALL_NOTIFICATION_CHANNEL_ID_VERSION =
            "voip_call_notification_channel_id_version";
    private static final String PREFERENCE_PTT_CALL_NOTIFICATION_CHANNEL_ID_VERSION =
            "ptt_call_notification_channel_id_version";
    private static final String PREFERENCE_MUTE_EMERGENCY_CALL_NOTIFICATION_CHANNEL_ID_VERSION =
            "mute_emergency_call_notification_channel_id_version";

    public static boolean isPriorityChannelId(@Nullable String channelId) {
        // Uses contains() rather than equals so that versioned ids such as
        // MESSAGE_NOTIFICATION_CHANNEL_ID_3 still count, while null or empty ids are not priority.
        // In this class the result only drives the badge setting.
        return !StringUtils.isEmpty(channelId) && (channelId.contains(NotificationChannels.EMERGENCY_NOTIFICATION_ALERT_ON_CHANNEL_ID)
                || channelId.contains(NotificationChannels.MESSAGE_NOTIFICATION_CHANNEL_ID)
                || channelId.contains(NotificationChannels.MY_BUSINESS_NOTIFICATION_CHANNEL_ID));
    }

    public static NotificationChannel copyChannelWithId(@NonNull NotificationChannel _channel, String newChannelId) {
        // Returns null below Android O. Otherwise it returns a new, unregistered channel carrying
        // the old channel's name, importance, group, sound, vibration, lock-screen visibility and
        // lights.
        NotificationChannel copie = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            copie = NotificationApi.
                    createChannel(newChannelId, _channel.getName(), _channel.getImportance());
            copie.setGroup(_channel.getGroup());
            copie.setSound(_channel.getSound(), _channel.getAudioAttributes());
            copie.setBypassDnd(_channel.canBypassDnd());
            copie.setVibrationPattern(_channel.getVibrationPattern());
            copie.enableVibration(_channel.shouldVibrate());
            copie.setLockscreenVisibility(_channel.getLockscreenVisibility());
            // A badge is kept if the source had one and is forced on when the new id is a priority
            // id, so copying never turns the badge off for message, my business or emergency alert
            // channels.
            copie.setShowBadge(isPriorityChannelId(newChannelId) || _channel.canShowBadge());
            copie.setLightColor(_channel.getLightColor());
            copie.enableLights(_channel.shouldShowLights());
        }
        return copie;
    }

    public static void deleteChannel(@NonNull Context _context, String channelId) {
        NotificationManager notificationManager = (NotificationManager) _context.
                getSystemService(Context.NOTIFICATION_SERVICE);
        // The SDK test comes first so that getNotificationChannel, which exists only from Android
        // O, is never reached on older devices; deletion happens only when a channel is returned
        // for this id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && notificationManager.getNotificationChannel(channelId) != null) {
            STWLoggerHelper.LOGGER.d(Pair.create("NotificationChannels",
                    "deleteChannel"), "NOTIFICATION", "delete NotificationChannel with Id : " + channelId);
            notificationManager.deleteNotificationChannel(channelId);
        }
    }

    public static void setChannelVibration(@NonNull Context _context, String channelId, String channelTitle, boolean enable,
                                    int notificationType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String msg = enable ? "Activate vibration" : "Deactivate vibration, for notification type : "
                    + notificationType;
            STWLoggerHelper.LOGGER.d(Pair.create("NotificationChannels", "enableVibration"),
                    "NOTIFICATION", msg);
            NotificationManager notificationManager = (NotificationManager) _context.
                    getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel moves to the next versioned id for notificationType, so each toggle
            // advances that kind's counter by one. For example, with the PTT counter at 2, type 4
            // moves the channel to PTT_CALL_NOTIFICATION_CHANNEL_ID_3.
            NotificationChannel channel = recreateChannel(notificationManager, channelId,
                    buildChannelId(notificationType), channelTitle);
            if (channel != null) {
                channel.enableVibration(enable);
                // recreateChannel returns an unregistered copy, so vibration must be set before
                // createNotificationChannel registers it; the platform ignores such changes on a
                // channel that is already registered.
                channel.setShowBadge(isPriorityChannelId(channelId));
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Build new notification Channel Id for mute notification receiving, incrementing its version in preferences
     *
     * @param notificationType type of notification
     * @return channel Id according to the OS where the application live
     */
    public static String buildChannelId(int notificationType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationType == 1) {
                // Each branch reads the counter, adds one and stores it, so the stored counter
                // equals the version of the id just returned, which is what getVersionedChannelId
                // reads afterwards. Each call uses up a version, so calling this twice for one
                // update skips a number.
                int messageVersion = PreferenceHelper.getPreferences(MainApplication.getContext()).getInt(PREFERENCE_MESSAGE_NOTIFICATION_CHANNEL_ID_VERSION, 0) + 1;
                PreferenceHelper.getPreferences(MainApplication.getContext()).put(PREFERENCE_MESSAGE_NOTIFICATION_CHANNEL_ID_VERSION,
                        messageVersion);
                return MESSAGE_NOTIFICATION_CHANNEL_ID + "_" + messageVersion;
            } else if (notificationType == 2) {
                int businessVersion = PreferenceHelper.getPreferences(MainApplication.getContext()).getInt(PREFERENCE_MY_BUSINESS_NOTIFICATION_CHANNEL_ID_VERSION, 0) + 1;
                PreferenceHelper.getPreferences(MainApplication.getContext()).put(PREFERENCE_MY_BUSINESS_NOTIFICATION_CHANNEL_ID_VERSION,
                        businessVersion);
                return MY_BUSINESS_NOTIFICATION_CHANNEL_ID + "_" + businessVersion;
            } else if (notificationType == 3) {
                int callVoipVersion = PreferenceHelper.getPreferences(MainApplication.getContext()).getInt(PREFERENCE_VOIP_CALL_NOTIFICATION_CHANNEL_ID_VERSION, 0) + 1;
                PreferenceHelper.getPreferences(MainApplication.getContext()).put(PREFERENCE_VOIP_CALL_NOTIFICATION_CHANNEL_ID_VERSION,
                        callVoipVersion);
                return VOIP_CALL_NOTIFICATION_CHANNEL_ID + "_" + callVoipVersion;
            } else if (notificationType == 4) {
                int callPttVersion = PreferenceHelper.getPreferences(MainApplication.getContext()).getInt(PREFERENCE_PTT_CALL_NOTIFICATION_CHANNEL_ID_VERSION, 0) + 1;
                PreferenceHelper.getPreferences(MainApplication.getContext()).put(PREFERENCE_PTT_CALL_NOTIFICATION_CHANNEL_ID_VERSION,
                        callPttVersion);
                return PTT_CALL_NOTIFICATION_CHANNEL_ID + "_" + callPttVersion;
            } else if (notificationType == 5) {
                int muteEmergencyCallVersion =
                        PreferenceHelper.getPreferences(MainApplication.getContext()).getInt(PREFERENCE_MUTE_EMERGENCY_CALL_NOTIFICATION_CHANNEL_ID_VERSION, 0) + 1;
                PreferenceHelper.getPreferences(MainApplication.getContext()).put(
                        NotificationChannels.PREFERENCE_MUTE_EMERGENCY_CALL_NOTIFICATION_CHANNEL_ID_VERSION,
                        muteEmergencyCallVersion);
                return NotificationChannels.MUTE_EMERGENCY_CALL_NOTIFICATION_CHANNEL_ID
                        + "_" + muteEmergencyCallVersion;
            }
        }
        // Types outside 1 to 5, such as the 8 and 9 used by the notifications in this package, and
        // all devices below Android O get the unversioned default channel id with no counter
        // change.
        return NotificationChannels.DEFAULT_NOTIFICATION_CHANNEL_ID;
    }

    public static String getChannelGroupId(String id) {
        // A versioned id is first reduced to its base id by substring match, so
        // MESSAGE_NOTIFICATION_CHANNEL_ID_3 maps like MESSAGE_NOTIFICATION_CHANNEL_ID. The
        // emergency, lone worker and man down ids have no such step and match only exactly, and id
        // must not be null.
        String channelGroupId = id;
        if (channelGroupId.contains(NotificationChannels.MESSAGE_NOTIFICATION_CHANNEL_ID)) {
            channelGroupId = NotificationChannels.MESSAGE_NOTIFICATION_CHANNEL_ID;
        } else if (channelGroupId.contains(NotificationChannels.MY_BUSINESS_NOTIFICATION_CHANNEL_ID)) {
            channelGroupId = NotificationChannels.MY_BUSINESS_NOTIFICATION_CHANNEL_ID;
        } else if (channelGroupId.contains(NotificationChannels.VOIP_CALL_NOTIFICATION_CHANNEL_ID)) {
            channelGroupId = NotificationChannels.VOIP_CALL_NOTIFICATION_CHANNEL_ID;
        } else if (channelGroupId.contains(NotificationChannels.PTT_CALL_NOTIFICATION_CHANNEL_ID)) {
            channelGroupId = NotificationChannels.PTT_CALL_NOTIFICATION_CHANNEL_ID;
        }
        switch (channelGroupId) {
            case NotificationChannels.MESSAGE_NOTIFICATION_CHANNEL_ID:
                return MESSAGES_NOTIFICATION_GROUP_ID;
            case NotificationChannels.MY_BUSINESS_NOTIFICATION_CHANNEL_ID:
                return NotificationChannels.MY_BUSINESS_NOTIFICATION_GROUP_ID;
            case NotificationChannels.VOIP_CALL_NOTIFICATION_CHANNEL_ID:
            case NotificationChannels.PTT_CALL_NOTIFICATION_CHANNEL_ID:
                return NotificationChannels.VOIP_CALL_NOTIFICATION_GROUP_ID;
            case NotificationChannels.EMERGENCY_NOTIFICATION_ALERT_ON_CHANNEL_ID:
            case NotificationChannels.LONE_WORKER_SERVICE_CHANNEL_ID:
            case NotificationChannels.MAN_DOWN_NOTIFICATION_CHANNEL_ID:
                return NotificationChannels.EMERGENCY_NOTIFICATION_GROUP_ID;
            default:
                // Unlisted ids, including the default and mute emergency call ids, get null,
                // meaning no group.
                return null;
        }
    }

    public static String getVersionedChannelId(String id) {
        String version = null;
        int versionNumber;
        // Reads the counter without changing it, so repeated calls agree until buildChannelId runs
        // again; with the message counter at 3, this returns MESSAGE_NOTIFICATION_CHANNEL_ID_3.
        // Any id other than the five versioned base ids, including an already versioned one, comes
        // back unchanged.
        if (NotificationChannels.MESSAGE_NOTIFICATION_CHANNEL_ID.equals(id)) {
            versionNumber = PreferenceHelper.getPreferences(MainApplication.getContext()).getInt(PREFERENCE_MESSAGE_NOTIFICATION_CHANNEL_ID_VERSION, 0);
            version = String.valueOf(versionNumber);
        } else if (NotificationChannels.MY_BUSINESS_NOTIFICATION_CHANNEL_ID.equals(id)) {
            versionNumber = PreferenceHelper.getPreferences(MainApplication.getContext()).getInt(PREFERENCE_MY_BUSINESS_NOTIFICATION_CHANNEL_ID_VERSION, 0);
            version = String.valueOf(versionNumber);
        } else if (NotificationChannels.VOIP_CALL_NOTIFICATION_CHANNEL_ID.equals(id)) {
            versionNumber = PreferenceHelper.getPreferences(MainApplication.getContext()).getInt(PREFERENCE_VOIP_CALL_NOTIFICATION_CHANNEL_ID_VERSION, 0);
            version = String.valueOf(versionNumber);
        } else if (NotificationChannels.PTT_CALL_NOTIFICATION_CHANNEL_ID.equals(id)) {
            versionNumber = PreferenceHelper.getPreferences(MainApplication.getContext()).getInt(PREFERENCE_PTT_CALL_NOTIFICATION_CHANNEL_ID_VERSION, 0);
            version = String.valueOf(versionNumber);
        } else if (NotificationChannels.MUTE_EMERGENCY_CALL_NOTIFICATION_CHANNEL_ID.equals(id)) {
            versionNumber = PreferenceHelper.getPreferences(MainApplication.getContext()).getInt(PREFERENCE_MUTE_EMERGENCY_CALL_NOTIFICATION_CHANNEL_ID_VERSION, 0);
            version = String.valueOf(versionNumber);
        } else {
            return id;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return id + "_" + version;
        }
        return id;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static int getChannelImportance(@NonNull NotificationManager _notificationManager, String channelId) {
        // Fallback for when no channel can be read: IMPORTANCE_NONE below Android O, and
        // IMPORTANCE_HIGH on newer devices when no channel with this id exists yet.
        int importance = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? NotificationManager.IMPORTANCE_NONE
                : NotificationManager.IMPORTANCE_HIGH;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = _notificationManager.getNotificationChannel(channelId);
            if (notificationChannel != null) {
                importance = notificationChannel.getImportance();
            }
        }
        return importance;
    }

    /**
     * Returns the existing channel, or creates a new one when it does not exist.
     */
    public static NotificationChannel getOrCreateChannel(@NonNull NotificationManager manager,
                                                         String channelId, String channelTitle, int importance) {
        NotificationChannel notificationChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel that already exists is returned with its own settings, and importance and
            // channelTitle are ignored; only a missing channel gets the given values. A new
            // channel is not registered here, and below Android O the result is null.
            notificationChannel = manager.getNotificationChannel(channelId);
            STWLoggerHelper.LOGGER.d(Pair.create("NotificationChannels", "getNotificationChannel"),
                    "NOTIFICATION", "Start creating and  cleaning the existing channels "
                                    + "notifications From:ID1" + channelId);

            if (notificationChannel == null) {
                STWLoggerHelper.LOGGER.d(Pair.create("NotificationChannels", "getNotificationChannel"),
                        "NOTIFICATION",
                        "Channel didn't exist --> Create new Channel");
                notificationChannel = NotificationApi.createChannel(channelId, channelTitle,
                        importance);
                notificationChannel.setShowBadge(isPriorityChannelId(channelId));
            }
        }
        return notificationChannel;
    }

    public static int getChannelTypeIndex(String channelId) {
        // Each kind is compared against both its base id and its current versioned id. With the
        // message counter at 3, MESSAGE_NOTIFICATION_CHANNEL_ID_2 matches neither and falls
        // through to 0, the same as the default channel, whose versioned form is the base id
        // itself.
        String DEFAULT_NOTIFICATION_CHANNEL_ID =
                getVersionedChannelId(NotificationChannels.DEFAULT_NOTIFICATION_CHANNEL_ID);
        String MESSAGE_NOTIFICATION_CHANNEL_ID =
                getVersionedChannelId(NotificationChannels.MESSAGE_NOTIFICATION_CHANNEL_ID);
        String MY_BUSINESS_NOTIFICATION_CHANNEL_ID =
                getVersionedChannelId(NotificationChannels.MY_BUSINESS_NOTIFICATION_CHANNEL_ID);
        String PTT_CALL_NOTIFICATION_CHANNEL_ID =
                getVersionedChannelId(NotificationChannels.PTT_CALL_NOTIFICATION_CHANNEL_ID);
        String VOIP_CALL_NOTIFICATION_CHANNEL_ID =
                getVersionedChannelId(NotificationChannels.VOIP_CALL_NOTIFICATION_CHANNEL_ID);
        String MUTE_EMERGENCY_CALL_NOTIFICATION_CHANNEL_ID =
                getVersionedChannelId(NotificationChannels.MUTE_EMERGENCY_CALL_NOTIFICATION_CHANNEL_ID);

        if (StringUtils.isEqual(channelId, NotificationChannels.DEFAULT_NOTIFICATION_CHANNEL_ID)
                || StringUtils.isEqual(channelId, DEFAULT_NOTIFICATION_CHANNEL_ID)) {
            return 0;
        } else if (StringUtils.isEqual(channelId, NotificationChannels.MESSAGE_NOTIFICATION_CHANNEL_ID)
                || StringUtils.isEqual(channelId, MESSAGE_NOTIFICATION_CHANNEL_ID)) {
            return 1;
        } else if (StringUtils.isEqual(channelId, NotificationChannels.MY_BUSINESS_NOTIFICATION_CHANNEL_ID)
                || StringUtils.isEqual(channelId, MY_BUSINESS_NOTIFICATION_CHANNEL_ID)) {
            return 2;
        } else if (StringUtils.isEqual(channelId, NotificationChannels.PTT_CALL_NOTIFICATION_CHANNEL_ID)
                || StringUtils.isEqual(channelId, PTT_CALL_NOTIFICATION_CHANNEL_ID)) {
            // The numbers mirror the types of buildChannelId (PTT 4, VoIP 3), so any nonzero
            // result can be passed straight back to buildChannelId to get the next version.
            return 4;
        } else if (StringUtils.isEqual(channelId, NotificationChannels.VOIP_CALL_NOTIFICATION_CHANNEL_ID)
                || StringUtils.isEqual(channelId, VOIP_CALL_NOTIFICATION_CHANNEL_ID)) {
            return 3;
        } else if (StringUtils.isEqual(channelId, NotificationChannels.MUTE_EMERGENCY_CALL_NOTIFICATION_CHANNEL_ID)
                || StringUtils.isEqual(channelId, MUTE_EMERGENCY_CALL_NOTIFICATION_CHANNEL_ID)) {
            return 5;
        } else return 0;
    }

    /**
     * Recreates an existing channel with a new id.
     */
    public static NotificationChannel recreateChannel(@NonNull NotificationManager manager,
                                                      String oldChannelId, String newChannelId, String channelTitle) {
        NotificationChannel channel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel existingChannel = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // If the old id does not exist, getOrCreateChannel builds an unregistered channel
                // with IMPORTANCE_HIGH and the given title, so the copy starts from those values
                // instead of the user's settings.
                existingChannel = getOrCreateChannel(manager, oldChannelId, channelTitle,
                        NotificationManager.IMPORTANCE_HIGH);
            }
            if (existingChannel != null) {
                // The group is set from the old id before copying because copyChannelWithId
                // carries the group over; for example, VOIP_CALL_NOTIFICATION_CHANNEL_ID_2 gets
                // VOIP_CALL_NOTIFICATION_GROUP_ID.
                existingChannel.setGroup(getChannelGroupId(oldChannelId));
                STWLoggerHelper.LOGGER.d(Pair.create("NotificationChannels",
                        "reCreateChannel"), "NOTIFICATION",
                        "delete NotificationChannel with Id : " + existingChannel.getId() + " and create another "
                                + "with new Id = " + newChannelId);
                // The old channel is deleted before the copy exists, so the caller must register
                // the result or the kind is left without a channel; the three callers in this
                // class register it after editing it.
                manager.deleteNotificationChannel(existingChannel.getId());
                channel = copyChannelWithId(existingChannel, newChannelId);
            } else {
                STWLoggerHelper.LOGGER.d(Pair.create("NotificationChannels",
                        "reCreateChannel"), "NOTIFICATION", "existingChannel is null ");
            }
        }
        return channel;
    }

    public static void updateChannelImportance(@NonNull Context context, String channelId,
                                               String channelTitle, int notificationType) {
        // Called before the SDK test, but below Android O it returns the default id without
        // touching any counter.
        String newChannelId = NotificationChannels.buildChannelId(notificationType);
        STWLoggerHelper.LOGGER.d(Pair.create("NotificationChannels", "updateNotificationImportance"),
                "NOTIFICATION",
                "Updating channel importance with ID = " + channelId + " new channel id = "
                        + newChannelId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.
                    getSystemService(Context.NOTIFICATION_SERVICE);
            int importance = getChannelImportance(notificationManager, channelId);
            // Toggles between two levels: IMPORTANCE_LOW becomes IMPORTANCE_HIGH, and any other
            // value, including HIGH or the HIGH fallback for a missing channel, becomes
            // IMPORTANCE_LOW.
            importance = importance == NotificationManager.IMPORTANCE_LOW ? NotificationManager.IMPORTANCE_HIGH
                    : NotificationManager.IMPORTANCE_LOW;
            STWLoggerHelper.LOGGER.d(Pair.create("NotificationChannels", "updateNotificationImportance"),
                    "NOTIFICATION",
                    "New importance  = " + importance);
            NotificationChannel notificationChannel =
                    recreateChannel(notificationManager, channelId, newChannelId, channelTitle);
            if (notificationChannel != null) {
                // Importance is set on the copy before registration, the only point at which the
                // app can choose it.
                notificationChannel.setImportance(importance);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Updates the ringtone / sound of the given channel and recreates it using a new id.
     */
    public static void updateChannelRingtone(@NonNull Context context,
                                             String channelId, String channelTitle, Uri ringtone, int notificationType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            STWLoggerHelper.LOGGER.d(Pair.create("NotificationChannels", "updateRingtone"),
                    "NOTIFICATION",
                    "Updating default message ringtone with URI: " + ringtone + ", and ID = "
                            + channelId);
            NotificationManager notificationManager = (NotificationManager) context.
                    getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel =
                    recreateChannel(notificationManager, channelId, buildChannelId(notificationType), channelTitle);
            if (notificationChannel != null) {
                // The sound is paired with notification-communication-instant usage attributes.
                // When the old channel exists, the copy keeps its old name, so channelTitle has no
                // effect here.
                notificationChannel.setSound(ringtone, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                        new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
                                .build() : null);
                notificationChannel.setShowBadge(isPriorityChannelId(channelId));
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Creates the channel with this importance, removing a channel left under the id before
     * (the platform ignores importance changes on an existing channel, and re-creating a deleted
     * id restores it with its old settings). A versioned id is created under its next version,
     * which getVersionedChannelId then returns; any other id is created again under itself.
     */
    public static void createChannel(@NonNull Context context, String channelId, String channelTitle, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.
                    getSystemService(Context.NOTIFICATION_SERVICE);
            // Deleting first means getOrCreateChannel cannot find an old channel when the id is
            // reused, so the given importance and title reach a fresh channel.
            deleteChannel(context, channelId);
            // The type is taken from the id as given. With the message counter at 3,
            // MESSAGE_NOTIFICATION_CHANNEL_ID_3 gives type 1, the counter moves to 4 and the
            // channel is created as MESSAGE_NOTIFICATION_CHANNEL_ID_4; a type 0 id keeps its own
            // value.
            int notificationType = getChannelTypeIndex(channelId);
            NotificationChannel channel = getOrCreateChannel(notificationManager,
                    notificationType == 0 ? channelId : buildChannelId(notificationType), channelTitle, importance);
            if (channel != null) {
                // For kinds 1 to 5 the old id stays deleted, so later notifications of that kind
                // must be posted under the id getVersionedChannelId now returns.
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
}
