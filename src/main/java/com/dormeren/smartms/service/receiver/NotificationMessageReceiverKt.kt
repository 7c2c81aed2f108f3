/*
 * Handles a broadcast that carries a conversation id. It dismisses the new-message notification
 * posted for that conversation, then asks the messages API to mark the conversation as read. Both
 * steps use the same id, which serves as the notification id under the tag "NEW_MESSAGE".
 */
package com.dormeren.smartms.service.receiver

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Pair

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi

import com.dormeren.smartms.messaging.viewmodel.MarkAsReadOperationListener

class NotificationMessageReceiverKt : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {

        val extras = intent?.extras
        // Only intents whose extras hold "conversation_id" are handled; a null intent or a missing
        // key makes the receiver do nothing.
        if (extras != null && extras.containsKey("conversation_id")) {
            // The cast yields null when the extra's value is null, and it throws
            // ClassCastException when the value is not an Int.
            val currentConversationId = extras.get("conversation_id") as Int?
            currentConversationId?.let {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("NotificationMessageUtilKT", "cancelNotification"),
                    "NOTIFICATION",
                    "cancel Notification $it , notification tag = NEW_MESSAGE"
                )
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Cancelling needs both tag and id to match the posted notification, so
                // conversation 12 clears the notification with tag "NEW_MESSAGE" and id 12.
                notificationManager.cancel("NEW_MESSAGE", it)
            }
            STWLoggerHelper.LOGGER.d(Pair.create("NotificationMessageReceiverKt", "onReceive"), "MESSAGE", "currentConversationId : $currentConversationId")
            //clear conversation
            currentConversationId?.let {
                // Runs after the cancel, with a new MarkAsReadOperationListener for each
                // broadcast.
                STWMessagesApi.markConversationAsRead(context, it, MarkAsReadOperationListener())
            }
        }
    }
}
