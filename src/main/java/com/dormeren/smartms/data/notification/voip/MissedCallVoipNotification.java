/*
 * Builds the missed-call or missed-video-streaming notification for one VoIP session and removes
 * it again when it is dismissed. A constructor stores the session, looks up the caller's phone
 * entry and receive time, then calls initData. initData resolves the display name and, for calls,
 * whether the call was a video, emergency or ambient-listening call; buildTitle picks its text
 * from those flags. createNotification ties the pieces together: it checks authentication, builds
 * the content intent to NotificationActivity, sets the title, icon and date subtext, and attaches
 * a dismiss broadcast whose receiver cancels the notification and clears the session from
 * NotificationStore. It then applies sound, vibration and LED settings from preferences. The
 * isVideoStreaming flag switches initData, isValidToShow, createContentIntent, buildTitle and the
 * receiver onto their streaming branch.
 */
package com.dormeren.smartms.data.notification.voip;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Pair;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.exception.InvalidNotificationArgumentException;
import com.dormeren.smartms.lib.core.api.account.STWAccountManager;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.DefaultContactIconResources;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.VoipMessage;
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem;
import com.dormeren.smartms.ui.activity.MessageActivity;
import com.dormeren.smartms.ui.activity.NotificationActivity;
import com.teamontherun.R;

import app.client.core.notification.config.NotificationConfig;
import app.client.core.notification.base.AbstractNotification;
import app.client.core.notification.base.store.NotificationStore;
import app.client.core.lib.feature.settings.prefs.DialogHelper;
import app.client.core.constants.AppConstants;
import app.client.core.ui.conversation.ConversationStateHolder;
import app.client.core.util.BitmapUtil;
import app.util.ContactUtil;
import app.client.core.util.DateFormatUtils;
import app.util.StringUtils;

import java.util.Date;

public class MissedCallVoipNotification extends AbstractNotification {
    public VoipSessionItem sessionItem;
    public PhoneItem phoneItem;
    public String receiveTime;
    /**
     * Used as both the plural quantity and a format argument in buildTitle, so it should be at
     * least 1 for the plural forms to read correctly.
     */
    public int missedCallCount = 1;
    public String threadId;
    public boolean isEmergencyCall;
    public boolean isAmbientListeningCall;
    public boolean isVideoStreaming = false;
    /**
     * Read only on the streaming path, where the value 3 selects the screen-sharing title instead
     * of the video-streaming one.
     */
    public int type;
    /**
     * Set by initData from the VoIP message box type, where 10 means video; it stays false when
     * the message can't be found.
     */
    public boolean isVideoCall;
    /**
     * The contact's name if the phone entry is linked to a system contact, otherwise a phone
     * number, and an empty string when no phone entry was found; used as the content title and as
     * the first format argument of every title.
     */
    public String displayName;

    /**
     * Plain missed-call path. Thread id and receive time are copied from the session before
     * initData runs, because initData reads sessionItem and phoneItem and the thread id later
     * drives isValidToShow and the content intent's request code.
     */
    public MissedCallVoipNotification(@NonNull Context context, @NonNull VoipSessionItem sessionItem, int count) throws InvalidNotificationArgumentException {
        super(context);
        this.sessionItem = sessionItem;
        this.missedCallCount = count;
        String callerNumber = sessionItem.getCaller();
        phoneItem = STWContactManager.getInstance().getPhoneByNumber(context, callerNumber);
        this.receiveTime = sessionItem.getReceiveCallTime();
        this.threadId = this.sessionItem.getThreadId();
        this.initData();
    }

    /**
     * Streaming path. isVideoStreaming and type must be set before initData, which branches on
     * isVideoStreaming. The thread id isn't read here; the streaming branches of isValidToShow and
     * createContentIntent don't use it.
     */
    public MissedCallVoipNotification(@NonNull Context context, @NonNull VoipSessionItem sessionItem, int count, boolean isVideoStreaming, int type) throws InvalidNotificationArgumentException {
        super(context);
        STWLoggerHelper.LOGGER.d(Pair.create("MissedCallVoipNotification", "MissedCallVoipNotification"), "NOTIFICATION", "notificationId  MissedVideoStreamingNotification :14");

        this.sessionItem = sessionItem;
        this.missedCallCount = count;
        String callerNumber = sessionItem.getCaller();
        phoneItem = STWContactManager.getInstance().getPhoneByNumber(context, callerNumber);
        this.receiveTime = sessionItem.getReceiveCallTime();

        this.isVideoStreaming = isVideoStreaming;
        this.type = type;
        this.initData();
    }

    @NonNull
    @Override
    public String getTitle() {
        return buildTitle();
    }

    @Override
    public int getSmallIconRes() {
        return R.drawable.notification_top_icon_lollipop;
    }

    @Override
    @Nullable
    public Uri getSound() {

        return null;
    }

    @Override
    public int getDefaultColor() {
        return -1;
    }

    @Override
    @Nullable
    public String getCategory() {
        return null;
    }

    @Override
    @Nullable
    public RemoteViews getRemoteViews() {
        return null;
    }

    /**
     * receiveTime is a millisecond timestamp held as a string. An empty value falls back to 0,
     * giving new Date(0); a non-numeric value makes Long.parseLong throw NumberFormatException.
     */
    @Nullable
    @Override
    public String getSubText() {
        long time = 0;
        if (!StringUtils.isEmpty(this.receiveTime))
            time = Long.parseLong(this.receiveTime);
        Date date = new Date(time);
        return DateFormatUtils.formatDate(context, date);
    }

    @Override
    public int getActivityType() {
        // 18 matches the activity_type extra put on the non-streaming content intent.
        return 18;
    }

    @Override
    @NonNull
    public String getChannelId() {
        return NotificationConfig
                .resolveChannelId("MESSAGE_NOTIFICATION_CHANNEL_ID");
    }

    @Override
    @NonNull
    public String getGroupKey() {
        return "MESSAGES_NOTIFICATION_GROUP_ID";
    }

    @Override
    @NonNull
    public String getChannelName() {
        return context.getString(R.string.notification_channel_name_message);
    }

    /**
     * cancelNotification cancels using this id together with the session id as tag, so the two
     * places must keep the same value.
     */
    @Override
    public int getNotificationId() {
        return 7;
    }

    /**
     * Streaming notifications are always shown. For calls, a null session gives false. Otherwise
     * the notification is hidden only when every condition below holds at once: a pending text of
     * type 6 for this thread, an active page, MessageActivity in front and an unlocked screen. If
     * any one of them fails, it is shown.
     */
    @Override
    public boolean isValidToShow() {
        if (isVideoStreaming) {
            return true;
        } else {
            if (sessionItem != null) {
                // Skip the notification while the user is already viewing this thread in MessageActivity
                ConversationStateHolder.PendingText pendingText = ConversationStateHolder.getInstance().pendingText;
                boolean pageActive = DialogHelper.isPageActive(context);
                Activity activeApp = MainApplication.getInstance().getCurrentActivity();
                if (pendingText != null &&
                        pendingText.type == 6 &&
                        threadId.equals(pendingText.threadId) &&
                        pageActive &&
                        activeApp != null &&
                        activeApp.getClass().equals(MessageActivity.class) &&
                        !DialogHelper.isScreenLocked(context)) {
                    STWLoggerHelper.LOGGER.d(Pair.create("MissedCallVoipNotification", "isValidToShow"), "NOTIFICATION", "Don't display missed call notification : current page is message activity for the same thread");
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    @NonNull
    @Override
    public String getSessionId() {
        return sessionItem.getId();
    }

    /**
     * Fallback order: with no phone entry, the walkie-talkie default photo; with an entry but no
     * system contact id, the generic contact icon; with a system contact, that contact's picture.
     * If the contact or its bitmap is missing, the walkie-talkie default is used again.
     */
    @Nullable
    @Override
    public Bitmap getLargeIcon() {
        if (phoneItem != null) {
            if (StringUtils.isEmpty(phoneItem.getSystemContactId())) {
                return BitmapUtil.getBitmap(context, R.drawable.contact_generic_man_4);
            } else {
                ContactItem contact = STWContactManager.getInstance().
                        getSingleContactByPhoneItem(context, phoneItem);
                if (contact != null) {
                    DefaultContactIconResources defaultContactIconResources =
                            ContactUtil.getDefaultIconResources(context);
                    Bitmap icon = STWContactManager.getInstance().
                            getContactPictureBitmap(context, contact, defaultContactIconResources);
                    if (icon != null) {
                        return icon;
                    }
                }
            }
        }
        return BitmapUtil.getBitmap(context, R.drawable.walkie_talkie_default_contact_photo);
    }

    @Nullable
    @Override
    public PendingIntent createContentIntent() {
        // Both branches set the action to the current time in milliseconds, so each PendingIntent
        // differs from earlier ones even when the request code repeats, and FLAG_UPDATE_CURRENT
        // writes this call's extras.
        Intent intent = new Intent(context, NotificationActivity.class);

        Bundle bundle = new Bundle();
        PendingIntent contentIntent;
        if (isVideoStreaming) {

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            STWLoggerHelper.LOGGER.d(Pair.create("MissedCallVoipNotification", "configIntent"), "NOTIFICATION", "Config intent Missed video streaming Notification");
            intent.putExtra("activity_type", 17);
            bundle.putInt("notification", 33);
            bundle.putString("extra_notification_missed_video_streaming_id", phoneItem != null ? phoneItem.getId() : null);
            bundle.putBoolean("data_notification", true);
            bundle.putInt("page", 1);
            intent.putExtras(bundle);
            intent.setAction(Long.toString(System.currentTimeMillis()));
            // The request code is the phone id parsed as an int, so it must be numeric. A null
            // phoneItem uses request code 0.
            contentIntent = PendingIntent.getActivity(context,
                    phoneItem != null ? Integer.valueOf(phoneItem.getId()) : 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // The request code below is the thread id parsed as an int. A non-numeric or null
            // thread id therefore throws instead of returning an intent, and each thread gets its
            // own request code.
            intent.putExtra("activity_type", 18);
            bundle.putInt("ENTRANCE_TYPE", 5);
            bundle.putString("data_thread", threadId);
            bundle.putBoolean("data_notification", true);
            bundle.putString("missing_call_session_identifier", sessionItem.getId());

            intent.putExtras(bundle);

            STWLoggerHelper.LOGGER.d(Pair.create("MissedCallVoipNotification", "configIntent"), "NOTIFICATION", "Config intent Missed Call Notification, threadId:" + threadId + ", localId:" + sessionItem.getId());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setAction(Long.toString(System.currentTimeMillis()));
            contentIntent = PendingIntent.getActivity(context,
                    Integer.valueOf(threadId),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return contentIntent;
    }

    /**
     * Branches are tested in a fixed order: streaming, then video call, then emergency, then
     * ambient listening, then plain call. A video call that is also flagged emergency gets the
     * video title, and emergency wins over ambient listening. The emergency and ambient strings
     * ignore missedCallCount, while the plural titles receive it twice. For example, with a count
     * of 3 the plural form for 3 is chosen and formatted with displayName and 3.
     */
    @NonNull
    @Override
    public String buildTitle() {
        String title;
        if (isVideoStreaming) {
            if (type != 3) {

                title = context.getResources().getQuantityString(R.plurals.notification_missed_video_streaming_title,
                        missedCallCount, displayName, missedCallCount);
            } else {

                title = context.getResources().getQuantityString(R.plurals.missed_screen_sharing,
                        missedCallCount, displayName, missedCallCount);
            }
        } else {
            if (isVideoCall) {
                title = context.getResources().getQuantityString(R.plurals.notification_missed_video_call_title,
                        missedCallCount, displayName, missedCallCount);
            } else {
                if (isEmergencyCall) {
                    title = context.getString(R.string.emergency_call_notification_one_missed_call_title,
                            displayName);
                } else if (isAmbientListeningCall) {
                    title = context.getString(R.string.emergency_ambient_listening_call_notification_one_missed_call_title,
                            displayName);
                } else {
                    title = context.getResources().getQuantityString(R.plurals.notification_missed_call_title,
                            missedCallCount, displayName, missedCallCount);
                }
            }
        }
        return title;
    }

    @NonNull
    @Override
    public String getContentTitle() {
        return displayName;
    }

    /**
     * Streaming falls back to the international number and calls fall back to the display number
     * when no contact name is found. The emergency and ambient flags are only ever set to true
     * here, never cleared, so both are false when the message lookup returns null.
     */
    public final void initData() throws InvalidNotificationArgumentException {
        if (isVideoStreaming) {
            if (phoneItem != null) {
                if (!StringUtils.isEmpty(phoneItem.getSystemContactId()))
                    displayName = STWContactManager.getInstance().getDisplayName(context, phoneItem);
                if (StringUtils.isEmpty(displayName))
                    displayName = phoneItem.getInternationalNumber();
            } else {
                displayName = "";
            }
        } else {
            BaseMessage ourVoipMessage = STWMessagingManager.getInstance().getMessageById(context, sessionItem.getMessageId());
            if (ourVoipMessage != null) {
                // The looked-up message is cast without a type check, so any message under this id
                // that isn't a VoipMessage throws ClassCastException.
                VoipMessage voipMessage = (VoipMessage) ourVoipMessage;
                if (voipMessage.getVoipBoxType() == 10) {
                    isVideoCall = true;
                } else {
                    isVideoCall = false;
                }
            }
            if (phoneItem != null) {
                if (!StringUtils.isEmpty(phoneItem.getSystemContactId()))
                    displayName = STWContactManager.getInstance().getDisplayName(context, phoneItem);
                if (StringUtils.isEmpty(displayName))
                    displayName = phoneItem.getDisplayNumber();
            } else {
                displayName = "";
            }

            BaseMessage message = ourVoipMessage;


            // Message subtype 1 marks the call as emergency and subtype 4 as ambient listening;
            // these are the flags buildTitle tests.
            if (message != null && message.getMessageSubType() == 1) {
                isEmergencyCall = true;
            }

            STWLoggerHelper.LOGGER.d(Pair.create("MissedCallVoipNotification", "initData"), "NOTIFICATION", "isEmergencyCall = " + isEmergencyCall);

            if (message != null && message.getMessageSubType() == 4) {
                isAmbientListeningCall = true;
            }
            STWLoggerHelper.LOGGER.d(Pair.create("MissedCallVoipNotification", "initData"), "NOTIFICATION", "isAmbientListeningCall = " + isAmbientListeningCall);
        }
    }

    /**
     * An empty session id returns without doing anything. Otherwise the system notification tagged
     * with the session id and id 7 is cancelled, and the session is removed from the stored missed
     * calls. It is static and uses the application context, so the receiver can call it without a
     * notification instance.
     */
    public static void cancelNotification(@NonNull String sessionId) {
        if (StringUtils.isEmpty(sessionId))
            return;
        Context context = MainApplication.getContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(sessionId, 7);

        NotificationStore.getInstance(context)
                .removeMissedCall(sessionId);

        STWLoggerHelper.LOGGER.d(Pair.create("MissedCallVoipNotification", "cancelNotification"), "NOTIFICATION", "Cancel Missed Call Voip Notification");
    }

    /**
     * The action carries the session id, so each session's delete broadcast matches only the
     * receiver registered for that session, and its PendingIntents stay separate even though every
     * one uses request code 0. Senders of the broadcast must hold the permission passed at
     * registration. The receiver unregisters itself after handling one broadcast.
     */
    @Nullable
    @Override
    public PendingIntent createDismissIntent() {
        Intent intent = new Intent("MISSED_CALL_ACTION" + sessionItem.getId());
        intent.putExtra("notification_data", sessionItem.getId());

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationDismissedReceiver notificationDismissedReceiver =
                new NotificationDismissedReceiver();
        context.registerReceiver(notificationDismissedReceiver,
                new IntentFilter("MISSED_CALL_ACTION" + sessionItem.getId()),
                "com.teamontherun.SW_DISMISS_NOTIFICATION", null);
        return pendingIntent;
    }

    /**
     * Returns null when the user isn't authenticated or when no content intent could be built;
     * otherwise a notification is always returned. buildTitle runs three times, once each for the
     * ticker, the content text and the expanded big text.
     */
    @Nullable
    @Override
    public Notification createNotification() {
        if (!STWAccountManager.getInstance().isUserAuthenticated(context)) {
            STWLoggerHelper.LOGGER.w(Pair.create("MissedCallVoipNotification", "createNotification"), "NOTIFICATION", "Application is not active. Can't show notification!");
            return null;
        }
        PendingIntent pendingIntent = createContentIntent();
        if (pendingIntent == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("MissedCallVoipNotification", "createNotification"), "NOTIFICATION", "No intent received");
            return null;
        }


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelId());

        builder.setSmallIcon(R.drawable.notification_top_icon_lollipop)
                .setTicker(buildTitle())
                .setWhen(System.currentTimeMillis())
                .setContentTitle(displayName)
                .setContentText(buildTitle())
                .setLargeIcon(getLargeIcon())
                .setSubText(getSubText())
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(buildTitle()))
                .setContentIntent(pendingIntent);

        boolean playSound = false;

        // The timestamp is hidden; the receive date appears through the subtext from getSubText
        // instead.
        builder.setShowWhen(false);

        PendingIntent dismissIntent = createDismissIntent();
        if (dismissIntent != null) {
            builder.setDeleteIntent(dismissIntent);
        }

        Notification notification = builder.build();


        // Plain assignment replaces any flags the builder set, leaving only auto-cancel; lights
        // and alert-once are added with OR further down.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.priority = Notification.PRIORITY_MAX;

        // Sound choice: an empty index plays the default sound, and the mute index plays nothing.
        // Any other index uses the stored sound URI if RingtoneManager can resolve it, and
        // otherwise the default sound. The stored URI itself falls back to the path of the system
        // default notification URI.
        String soundUriIndex = DialogHelper.getPreferences(context).getString("setting_notification_sound_uri_index", "");
        String defaultPath = null;
        if (Settings.System.DEFAULT_NOTIFICATION_URI != null) {
            defaultPath = Settings.System.DEFAULT_NOTIFICATION_URI.getPath();
        }
        String defaultSound = DialogHelper.getPreferences(context).getString("setting_notification_sound_uri", defaultPath);
        boolean vibrate = DialogHelper.getPreferences(context).getBoolean("setting_notification_vibration", AppConstants.DEFAULT_VALUE_SETTING_NOTIFICATION_VIBRATION);

        if (StringUtils.isEmpty(soundUriIndex)) {
            playSound = true;
        } else if (!soundUriIndex.equals(context.getResources().getString(R.string.setting_notification_mute_index))) {
            Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse(defaultSound));
            if (ringtone != null) {
                notification.sound = Uri.parse(defaultSound);
            } else {
                playSound = true;
            }
        }


        if (playSound) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }

        if (vibrate) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONLY_ALERT_ONCE;
        // The LED blinks green for 600 ms, then stays off for 5000 ms.
        notification.ledARGB = Color.GREEN;
        notification.ledOnMS = 600; // in ms
        notification.ledOffMS = 5000; // in ms

        return notification;
    }

    /**
     * Inner class, so it reads the outer isVideoStreaming and unregisters through the outer
     * context it was registered on. A null intent or an action from another source only
     * unregisters it. Otherwise it cancels the notification through cancelNotification and then
     * removes the session from the store list that matches the notification kind.
     */
    public class NotificationDismissedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(@NonNull Context context, @Nullable Intent intentMangledNote) {
            if (intentMangledNote == null) {
                MissedCallVoipNotification.this.context.unregisterReceiver(this);
                return;
            } else if (!StringUtils.isEmpty(intentMangledNote.getAction()) &&
                    !intentMangledNote.getAction().startsWith("MISSED_CALL_ACTION")) {
                MissedCallVoipNotification.this.context.unregisterReceiver(this);
                return;
            }

            STWLoggerHelper.LOGGER.d(Pair.create("MissedCallVoipNotification", "onReceive"), "RECEIVER", "Notification Missed Call Receiver : " + intentMangledNote.getAction());
            String sessionId = intentMangledNote.getStringExtra("notification_data");
            if (!StringUtils.isEmpty(sessionId)) {
                MissedCallVoipNotification.cancelNotification(sessionId);
                if (isVideoStreaming) {
                    NotificationStore.getInstance(context).removeMissedVideoStreaming(sessionId);
                } else {
                    NotificationStore.getInstance(context).removeMissedCall(sessionId);
                }

            }

            MissedCallVoipNotification.this.context.unregisterReceiver(this);
        }
    }
}
