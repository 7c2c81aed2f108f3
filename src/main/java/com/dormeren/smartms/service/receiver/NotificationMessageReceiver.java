/*
 * Handles a message notification's action by clearing the notifications of the conversation named
 * in the data_thread extra and then marking all of that conversation's messages as read. The
 * intent action is not examined, and only a null intent or missing extras stop handling. On
 * success, a MainEvent with code 2056 and no payload is posted on the shared event bus and dialogs
 * are refreshed; a failure is only logged.
 */
package com.dormeren.smartms.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.data.notification.NewMessageNotification;
import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.MessagingError;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;

import internal.smartms.app.service.events.EventBusHelper;
import events.MainEvent;
import internal.smartms.app.library.features.common.dialogs.DialogHelper;

/**
 * Broadcast receiver used to receive message notification callbacks
 *
 */
public class NotificationMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(@NonNull final Context context, @Nullable final Intent intent) {

        if (intent == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("NotificationMessageReceiver", "onReceive"),
                    "MY_BUSINESS|NOTIFICATION_ALARM",
                    "Intent is null !");
            return;
        }

        if (intent.getExtras() == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("NotificationMessageReceiver", "onReceive"),
                    "MESSAGE",
                    "bundle is null !");
            return;
        }

        // The notifications are cleared before the read request starts, so they disappear even if
        // marking the messages read later fails.
        final String currentConversationId = intent.getExtras().getString("data_thread");
        NewMessageNotification.clearThreadNotifications(currentConversationId);


        STWLoggerHelper.LOGGER.d(Pair.create("NotificationMessageReceiver", "onReceive"),
                "MESSAGE", "currentConversationId : " + currentConversationId);


        // The request uses MainApplication's context rather than the broadcast's context, and the
        // success callback uses the same context for its dialog refresh.
        STWMessagingManager.getInstance().readAllMessagesOfConversation(MainApplication.getContext(), currentConversationId, new STWOperationCallback() {
            @Override
            public void onError(com.dormeren.smartms.lib.core.api.Error error) {
                // A failed read is logged but not retried. The cast
                // would throw if the error is not a MessagingError.
                STWLoggerHelper.LOGGER.w(Pair.create("NotificationMessageReceiver", "onError"), "MESSAGE",
                        "Read all messages of conversation " + currentConversationId + " failed : " + error);
                MessagingError messagingError = (MessagingError) error;
            }

            @Override
            public void onSuccess() {

                // Success is logged at warning level under the onCompletion tag, so it shows up
                // alongside the failure messages in filtered logs.
                STWLoggerHelper.LOGGER.w(Pair.create("NotificationMessageReceiver", "onCompletion"), "MESSAGE",
                        "task Read All Message Conversation Task --> onCompletion");
                EventBusHelper eventBusHelper = EventBusHelper.getInstance();
                // Event code 2056 is posted with a null payload, so bus subscribers receive only
                // the code.
                MainEvent event = new MainEvent(2056, null);
                eventBusHelper.bus.post(event);
                // The dialog refresh runs after the event is posted, once the messages are marked
                // read.
                DialogHelper.refresh(MainApplication.getContext());
            }
        });

    }


}
