package app.messaging.events;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessageReceived;
import com.dormeren.smartms.lib.core.data.item.MgmMessage;
import com.dormeren.smartms.lib.logger.Logger;

import account.AccountManager;
import app.messaging2.MessagingManager;

/**
 * Tells the messaging listeners about a message the user sent from another session, once
 * MessageFacadeReceiveTask has stored it locally: a "message.received" MessageReceived event on
 * MessagingManager's bus for its conversation and local id (the event AppTaskRunnable posts for a
 * received message), flagged noNotification since it is the user's own message, with the own
 * number as initiator. A message without a stored conversation or local id (a hidden one-to-one
 * message is not stored) gives no event.
 */
public final class MgmMessageEventBuilder {

    private final MgmMessage message;
    private final Context context;

    public MgmMessageEventBuilder(MgmMessage message, Context context) {
        this.message = message;
        this.context = context;
    }

    public void dispatch() {
        String threadId = message.getThreadId();
        String id = message.getId();
        int conversationId;
        int messageId;
        try {
            conversationId = Integer.parseInt(threadId);
            messageId = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            Logger.d(Pair.create("MgmMessageEventBuilder", "dispatch"), "WebChat| |SIP|SIP_REQUEST",
                    "no event: message not stored (threadId = " + threadId + ", id = " + id + ")");
            return;
        }
        MessagingManager.INSTANCE.dispatchEvent(new MessageReceived(conversationId, messageId, true,
                AccountManager.INSTANCE.getUserName(context), "message.received"));
    }
}
