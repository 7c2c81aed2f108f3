/*
 * Keeps a set of message UUIDs that arrived without a notification, stored as a JSON array of
 * strings under the preference key no_notification_message_uuid, and later raises notifications
 * for them. Each static add or remove method reads the whole set, changes it and writes it back,
 * while getSilentMessageUUIDSize only reads it. showSilentMessages is reached through the lazily
 * created singleton and drains the set: it queues a notification task for each UUID, then stores
 * the emptied set.
 */
package com.dormeren.smartms.lib.core.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import app.di.PreferenceStore;
import app.media.StringUtil;
import app.task.AppTaskRunnable;
import com.dormeren.smartms.lib.core.api.geolocation.GeolocationError;
import com.dormeren.smartms.lib.core.api.geolocation.TrackingDeviceLocationCallback;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider;
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider;
import com.dormeren.smartms.lib.logger.Logger;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class AlwaysConnectedNotificationManager implements TrackingDeviceLocationCallback {
    public static AlwaysConnectedNotificationManager instance;

    /**
     * Creates the single instance on the first call; holding the class lock keeps two threads from
     * each building their own.
     */
    public static AlwaysConnectedNotificationManager getInstance() {
        synchronized (AlwaysConnectedNotificationManager.class) {
            if (instance == null)
                instance = new AlwaysConnectedNotificationManager();
            return instance;
        }
    }

    /**
     * Ignores a blank UUID with a warning. Because the stored value is a set, adding a UUID that
     * is already present leaves the stored JSON unchanged. For example, stored ["a"] plus "b"
     * writes back both "a" and "b", in the set's own order.
     */
    public static void addSilentMessageUUID(Context context, String messageUUID) {
        if (StringUtil.isBlank(messageUUID)) {
            Logger.w(Pair.create("AlwaysConnectedNotificationManager", "addSilentMessageUUID"), "NOTIFICATION",
                    "addNoNotificationMessage : empty messageUUID !");
            return;
        }
        String json = PreferenceStore.getPreferences(context).getStringLocked("no_notification_message_uuid", "");
        Type typeOfObject = new TypeToken<Set<String>>() {
        }.getType();
        Gson converter = new Gson();
        // An unset key yields an empty string, which Gson parses to null, so the next line starts
        // a fresh set instead of failing on add.
        Set<String> nNMessages = (Set<String>) converter.fromJson(json, typeOfObject);
        if (nNMessages == null) nNMessages = new HashSet<>();

        nNMessages.add(messageUUID);

        json = converter.toJson(nNMessages, typeOfObject);
        PreferenceStore.getPreferences(context).putStringLocked("no_notification_message_uuid", json);
    }

    /**
     * Removes every listed UUID from the stored set. Matching uses String equality, so a list
     * element that is a CharSequence but not a String never matches a stored entry. When nothing
     * is stored yet, the set parses to null and nothing is written; an empty list rewrites the set
     * unchanged.
     */
    public static void removeSilentMessageUUIDList(Context context, List<CharSequence> messageUUIDList) {
        if (messageUUIDList == null) {
            Logger.w(Pair.create("AlwaysConnectedNotificationManager", "removeSilentMessageUUIDList"), "NOTIFICATION",
                    "removeSilentMessageUUIDList : empty messageUUIDList !");
            return;
        }
        String json = PreferenceStore.getPreferences(context).getStringLocked("no_notification_message_uuid", "");
        Type typeOfObject = new TypeToken<Set<String>>() {
        }.getType();
        Gson converter = new Gson();
        Set<String> nNMessages = (Set<String>) converter.fromJson(json, typeOfObject);

        if (nNMessages != null) {
            nNMessages.removeAll(messageUUIDList);
            json = converter.toJson(nNMessages, typeOfObject);
            PreferenceStore.getPreferences(context).putStringLocked("no_notification_message_uuid", json);
        }
    }

    /**
     * Single-UUID counterpart of the list removal: blank input is ignored with a warning, and an
     * unset key leaves preferences untouched. Removing a UUID that is absent still rewrites the
     * same set.
     */
    public static void removeSilentMessageUUID(Context context, String messageUuid) {
        if (StringUtil.isBlank(messageUuid)) {
            Logger.w(Pair.create("AlwaysConnectedNotificationManager", "removeSilentMessageUUID"), "NOTIFICATION",
                    "removeNoNotificationMessageUUID : empty messageUUID !");
            return;
        }
        String json = PreferenceStore.getPreferences(context).getStringLocked("no_notification_message_uuid", "");
        Type typeOfObject = new TypeToken<Set<String>>() {
        }.getType();
        Gson converter = new Gson();
        Set<String> nNMessages = (Set<String>) converter.fromJson(json, typeOfObject);
        if (nNMessages != null) {
            nNMessages.remove(messageUuid);
            json = converter.toJson(nNMessages, typeOfObject);
            PreferenceStore.getPreferences(context).putStringLocked("no_notification_message_uuid", json);
        }
    }

    /**
     * Counts stored UUIDs without changing them. Unlike the other readers, it catches a parse
     * failure on malformed JSON, logs it and reports 0; an unset key also gives 0.
     */
    public static int getSilentMessageUUIDSize(Context context) {
        String json = PreferenceStore.getPreferences(context).getStringLocked("no_notification_message_uuid", "");
        Set<String> nNMessages = null;
        try {
            Type typeOfObject = new TypeToken<Set<String>>() {
            }.getType();
            Gson converter = new Gson();
            nNMessages = (Set<String>) converter.fromJson(json, typeOfObject);
        } catch (Exception e) {
            Logger.e(Pair.create("AlwaysConnectedNotificationManager", "getSilentMessageUUIDSize"), e, "NOTIFICATION",
                    "Exception when trying to parse json from NO_NOTIFICATION_MESSAGE_UUID prefs!");
        }
        return (nNMessages != null) ? nNMessages.size() : 0;
    }

    /**
     * Synchronized on the singleton, so two drains through the same instance run one after the
     * other.
     */
    public synchronized void showSilentMessages(final Context context) {
        // Extract silent Messages uuid from prefs
        String json = PreferenceStore.getPreferences(context).getStringLocked("no_notification_message_uuid", "");
        Type typeOfObject = new TypeToken<Set<String>>() {
        }.getType();
        Gson converter = new Gson();
        Set<String> nNMessages = (Set<String>) converter.fromJson(json, typeOfObject);
        // Null covers an unset key; an empty set covers an earlier drain that stored [].
        if (nNMessages == null || nNMessages.isEmpty()) {
            Logger.d(Pair.create("AlwaysConnectedNotificationManager", "showSilentMessageNotifications"),
                    "NOTIFICATION",
                    "Nothing to show as notification");
            return;
        }
        // Entries are removed through the iterator, because removing from the set directly while
        // looping over it would throw ConcurrentModificationException.
        Iterator<String> i = nNMessages.iterator();
        List<BaseMessage> notifiedMessages = new ArrayList<>();
        while (i.hasNext()) {
            String string = i.next();
            // Show it as a notification
            showMessageNotification(context, string);
            BaseMessage message = MessageDataProvider.getInstance().getMessageByUUID(string);
            if (message != null) {
                notifiedMessages.add(message);
            }
            // Remove showed ones from prefs
            i.remove();
        }
        // Every UUID is removed whether or not its notification was posted, so the stored set
        // becomes [] after any drain. With stored ["a","b"], both are attempted and [] is written.
        json = converter.toJson(nNMessages, typeOfObject);
        PreferenceStore.getPreferences(context).putStringLocked("no_notification_message_uuid", json);

    }

    /**
     * Looks up the message by UUID, then the phone entry of its sender. It stops with a warning at
     * the first missing piece: blank UUID, null result list, null first element, blank sender
     * number, or no phone for that number.
     */
    private static void showMessageNotification(final Context context, String messageUUID) {
        if (StringUtil.isBlank(messageUUID)) {
            Logger.w(Pair.create("AlwaysConnectedNotificationManager", "showNotification"), "NOTIFICATION",
                    "showNotification : messageUUID could not be empty!");
            return;
        }

        int[] types = {2};
        List messages = MessageDataProvider.getInstance().localDao.queryMessagesByUuid(messageUUID, types);
        if (messages == null) {
            Logger.w(Pair.create("AlwaysConnectedNotificationManager", "showNotification"), "NOTIFICATION",
                    "showNotification : messageList could not be null!");
            return;
        }

        // Only the first match of the query is used.
        final BaseMessage message = (BaseMessage) messages.get(0);
        if (message == null) {
            Logger.w(Pair.create("AlwaysConnectedNotificationManager", "showNotification"), "NOTIFICATION",
                    "showNotification : message could not be null!");
            return;
        }

        String senderNumber = message.getSenderNumber();
        Logger.d(Pair.create("AlwaysConnectedNotificationManager", "showNotification"), "MESSAGE",
                "Observer : senderNumber= " + senderNumber);

        if (StringUtil.isBlank(senderNumber)) {
            Logger.w(Pair.create("AlwaysConnectedNotificationManager", "showNotification"), "NOTIFICATION",
                    "showNotification : message sender could not be null!");
            return;
        }

        final PhoneItem sender = PhoneDataProvider.getInstance().getPhoneByNumber(senderNumber);
        if (sender == null) {
            Logger.w(Pair.create("AlwaysConnectedNotificationManager", "showNotification"), "NOTIFICATION",
                    "showNotification : sender could not be null!");
            return;
        }

        // The notification work runs later on the main thread; this method returns as soon as the
        // task is queued and does not wait for it.
        new Handler(Looper.getMainLooper()).post(new AppTaskRunnable(15, context, message, sender));
    }


    @Override
    public void onSuccess() {
    }

    @Override
    public void onError(com.dormeren.smartms.lib.core.api.Error error) {
        GeolocationError geolocationError = (GeolocationError) error;
    }


}
