package com.dormeren.smartms.lib.core.service;

import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.util.Pair;

import app.media.StringUtil;
import app.notification6.NewMessageNotification;

import com.dormeren.smartms.lib.logger.Logger;

/**
 * The notifications the app raised for one message, found by the message's UUID: the UUID held in
 * AlwaysConnectedNotificationManager's silent set (shown later by showSilentMessages) and the
 * conversation's new-message notification (tag "NEW_MESSAGE", id the thread id) while it tells of
 * that message (NewMessageNotification puts the UUID of the message it shows in its extras).
 */
public final class MessageNotificationService {

    /** The extra of the new-message notification that carries the UUID of the message it tells of. */
    public static final String EXTRA_MESSAGE_UUID = "message_uuid";

    private static MessageNotificationService instance;

    public static MessageNotificationService getInstance() {
        synchronized (MessageNotificationService.class) {
            if (instance == null) {
                instance = new MessageNotificationService();
            }
        }
        return instance;
    }

    /**
     * Cancels what the app notified of the message: a held notification is dropped before it is
     * shown, and the new-message notification of its conversation is cancelled when that message is
     * the one it shows (a notification showing a later message of the conversation stays).
     */
    public void cancelMessageNotification(Context context, String messageUuid) {
        if (StringUtil.isBlank(messageUuid)) {
            Logger.w(Pair.create("MessageNotificationService", "cancelMessageNotification"), "NOTIFICATION", "messageUuid is blank");
            return;
        }
        AlwaysConnectedNotificationManager.removeSilentMessageUUID(context, messageUuid);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            if ("NEW_MESSAGE".equals(posted.getTag())
                    && messageUuid.equals(posted.getNotification().extras.getString(EXTRA_MESSAGE_UUID))) {
                manager.cancel("NEW_MESSAGE", posted.getId());
                NewMessageNotification.Companion.getNotificationIds().remove(posted.getId());
                Logger.d(Pair.create("MessageNotificationService", "cancelMessageNotification"), "NOTIFICATION",
                        "New message notification of conversation " + posted.getId() + " cancelled");
            }
        }
    }
}
