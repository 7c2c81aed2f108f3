/*
 * Listens for the system locale-change broadcast and brings locale-dependent state into the new
 * language. On Android O and later, it renames the known notification channels, re-submits every
 * channel to the notification manager, and re-registers the channel groups. Then, on every
 * version, it refreshes the call notifications and replaces the shared text-to-speech engine with
 * a new one. A null intent or null action is logged and ignored. Any other action does nothing.
 */
package com.dormeren.smartms.service.receiver;

import static android.util.Pair.create;
import static com.dormeren.smartms.MainApplication.getContext;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;
import static contacts.UserContacts.initNotificationGroups;
import static app.notification3.NotificationChannels.getVersionedChannelId;
import static app.util.StringUtils.areEqual;

import app.tts.TextToSpeechManager;
import app.tts.TtsInitListener;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import com.dormeren.smartms.R;

import java.util.List;

import app.notification3.NotificationChannels;

import app.call.notification.VoipNotificationManager;

/**
 * this broadcast receiver will receive and handle the event of changing the language
 */
public class LocaleChangedReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            LOGGER.w(create(LocaleChangedReceiver.class.getSimpleName(), "onReceive"),
                    "SERVICE", "intent is null !!");
            return;
        }
        if (intent.getAction() == null) {
            LOGGER.w(create(LocaleChangedReceiver.class.getSimpleName(), "onReceive"), "SERVICE",
                    "action is null !!");
            return;
        }

        // Only ACTION_LOCALE_CHANGED leads to any work; other actions fall through silently.
        if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {

            LOGGER.i(create(LocaleChangedReceiver.class.getSimpleName(), "onReceive"),
                    "SERVICE", "Language has been changed");

            LOGGER.d(create(NotificationChannels.class.getSimpleName(),
                    "updateNotificationChanel"), "NOTIFICATION",
                    "Update channel and chanelGroups names After language change");

            // Notification channels exist only from API 26. On older versions this block is
            // skipped, but the VoIP notification refresh and the text-to-speech reset below still
            // run.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The application context from MainApplication is used here and for every string
                // lookup, not the context passed to onReceive.
                NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    List<NotificationChannel> channels = notificationManager.getNotificationChannels();

                    // The versioned ids are computed once, before the loop. Message, business, PTT
                    // and VoIP channels match either their plain or their versioned id. The
                    // default channel matches only its versioned id. The emergency, lone worker,
                    // man down and main service channels match only their literal id.
                    String defaultChannelId = getVersionedChannelId("DEFAULT_NOTIFICATION_CHANNEL_ID");
                    String messageChannelId = getVersionedChannelId("MESSAGE_NOTIFICATION_CHANNEL_ID");
                    String myBusinessChannelId = getVersionedChannelId("MY_BUSINESS_NOTIFICATION_CHANNEL_ID");
                    String pttChannelId = getVersionedChannelId("PTT_CALL_NOTIFICATION_CHANNEL_ID");
                    String voipChannelId = getVersionedChannelId("VOIP_CALL_NOTIFICATION_CHANNEL_ID");


                    if (channels != null && channels.size() > 0) {
                        for (NotificationChannel channel : channels) {
                            if (channel != null) {
                                String channelId = channel.getId();
                                // Each channel gets at most one new name from the first matching
                                // branch. For example, a channel whose id equals
                                // getVersionedChannelId("PTT_CALL_NOTIFICATION_CHANNEL_ID") falls
                                // through to the PTT branch and receives
                                // notification_chanel_ptt_name.
                                if (areEqual(channelId, defaultChannelId)) {
                                    channel.setName(getContext().getString(R.string.notification_chanel_normal_name));
                                } else if (areEqual(channelId, "EMERGENCY_NOTIFICATION_ALERT_ON_CHANNEL_ID")) {
                                    channel.setName(getContext().getString(R.string.notification_chanel_emergency_name));
                                } else if (areEqual(channelId, "LONE_WORKER_SERVICE_CHANNEL_ID")) {
                                    channel.setName(getContext().getString(R.string.notification_chanel_lone_worker_name));
                                } else if (areEqual(channelId, "MAN_DOWN_NOTIFICATION_CHANNEL_ID")) {
                                    channel.setName(getContext().getString(R.string.notification_man_down_chanel_name));
                                } else if (areEqual(channelId, "MAIN_SERVICE_CHANNEL_ID")) {
                                    channel.setName(getContext().getString(R.string.notification_chanel_service_name));
                                } else if (areEqual(channelId, "MESSAGE_NOTIFICATION_CHANNEL_ID") || areEqual(channelId, messageChannelId)) {
                                    channel.setName(getContext().getString(R.string.notification_chanel_message_name));
                                } else if (areEqual(channelId, "MY_BUSINESS_NOTIFICATION_CHANNEL_ID") || areEqual(channelId, myBusinessChannelId)) {
                                    channel.setName(getContext().getString(R.string.notification_chanel_business_name));
                                } else if (areEqual(channelId, "PTT_CALL_NOTIFICATION_CHANNEL_ID") || areEqual(channelId, pttChannelId)) {
                                    channel.setName(getContext().getString(R.string.notification_chanel_ptt_name));
                                } else if (areEqual(channelId, "VOIP_CALL_NOTIFICATION_CHANNEL_ID") || areEqual(channelId, voipChannelId)) {
                                    channel.setName(getContext().getString(R.string.notification_chanel_call_name));
                                }

                                // Every non-null channel is submitted again, including ones no
                                // branch matched, which keep their current name. For an id that
                                // already exists, the platform updates only the name and
                                // description, so the user's other channel settings are kept.
                                notificationManager.createNotificationChannel(channel);
                            }
                        }
                    }

                    // The channel groups are registered again under their ids, which renames them in
                    // the new language. This runs whenever the notification manager was obtained,
                    // even when there are no channels.
                    initNotificationGroups(getContext());
                }
            }

            // refresh all updates impacted by the language change
            VoipNotificationManager.getInstance(context).refreshAllNotifications();

            //update the text to speech engine
            if (TextToSpeechManager.textToSpeech != null) {
                // stop() interrupts any utterance in progress before shutdown() releases the
                // engine. Each call has its own null check on the shared static field.
                TextToSpeechManager.textToSpeech.stop();
            }

            if (TextToSpeechManager.textToSpeech != null) {
                TextToSpeechManager.textToSpeech.shutdown();
            }

            TextToSpeechManager.textToSpeech = null;
            // The replacement is built with the application context after the locale change. Other
            // code reading TextToSpeechManager.textToSpeech gets this new instance, which is only
            // ready to speak after TtsInitListener has received its init callback.
            TextToSpeechManager.textToSpeech = new TextToSpeech(getContext(), new TtsInitListener());
        }
    }
}
