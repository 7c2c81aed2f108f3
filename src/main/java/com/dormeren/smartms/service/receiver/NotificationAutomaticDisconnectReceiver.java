/*
 * Handles the broadcasts sent by the buttons of the automatic-disconnect notification. The accept
 * action triggers DisconnectUtil.disconnectAutomatically. For any non-null action, including the
 * accept action, the notification is then cancelled. A null intent or null action is only logged.
 */
package com.dormeren.smartms.service.receiver;

import static android.util.Pair.create;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import app.util.DisconnectUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.notification3.AutomaticDisconnectNotification;

/**
 * This receiver is for catching accept event from notifications buttons
 */
public class NotificationAutomaticDisconnectReceiver extends BroadcastReceiver {
    public NotificationAutomaticDisconnectReceiver() {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            LOGGER.w(
                    create(NotificationAutomaticDisconnectReceiver.class.getSimpleName(), "onReceive"),
                    "RECEIVER", "intent is null !");
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            LOGGER.w(
                    create(NotificationAutomaticDisconnectReceiver.class.getSimpleName(), "onReceive"),
                    "RECEIVER", "action is null !");
            return;
        }
        // Only this literal action starts the disconnect; any other action just dismisses the
        // notification below.
        if ("AUTOMATIC_DISCONNECT_ACCEPT_ACTION".equals(action)) {
            LOGGER.i(
                    create(NotificationAutomaticDisconnectReceiver.class.getSimpleName(), "onReceive"),
                    "RECEIVER", "force stop the application");
            DisconnectUtil.disconnectAutomatically(null);
        }
        // This runs after the optional disconnect for every non-null action, so the notification
        // goes away whichever button was pressed.
        AutomaticDisconnectNotification.cancelNotification(context);
    }
}
