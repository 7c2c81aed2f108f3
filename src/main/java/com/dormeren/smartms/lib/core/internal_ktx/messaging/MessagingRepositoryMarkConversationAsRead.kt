/*
 * Marks a conversation read locally, then informs other parties. The extension reads the
 * conversation's unread messages and missed-call ids from the database. It fails through the
 * callback with CONVERSATION_NOT_FOUND when both lookups return null, and otherwise updates the
 * thread through threadDao before reporting success. Only after that callback does it read two
 * preferences: one gates a WebChatSyncRequest carrying the same ids, and the other gates read
 * receipts, which are grouped by receipt value and sent as one request per group. The caller
 * therefore hears success before any network request is queued, and those sends are never reported
 * to this callback.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.OperationListener
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import com.dormeren.smartms.lib.logger.Logger
import ef.DomainConfig
import ef.MessageSendRequest
import ff.SendCallbackHolder
import hd.PreferenceStore
import database.DatabaseProvider
import oc.ConfigDefaults
import rf.WebChatSyncRequest
import rf.ReadReceiptSendRequest
import app.messaging2.MessagingRepository2

internal suspend fun MessagingRepository2.markConversationAsRead(
    context: Context,
    conversationId: Int,
    callback: OperationListener<MessagingError>
) {
    val unreadMessages = DatabaseProvider.getInstance(context).messageDao().getUnreadSenders(conversationId)
    val unreadVoipMessages = DatabaseProvider.getInstance(context).voipSessionDao().getMissedCallsId(conversationId)

    Logger.d(Pair.create("MessagingRepository", "markConversationAsRead"), "MESSAGING", "unreadMsgAndSender " + unreadMessages + " count = " + unreadMessages?.size + " -  unreadVoipMessages = " + unreadVoipMessages?.size)
    // Only both lookups being null counts as a missing conversation; an empty list, or just one
    // null, carries on, and a null unreadMessages makes unreadMessagesId null as well.
    if (unreadMessages == null && unreadVoipMessages == null) {
        val error = MessagingError(MessagingError.ErrorCode.CONVERSATION_NOT_FOUND, "Conversation not found!", null)
        performSuspendErrorCallback(callback, error)
        return
    }

    val unreadMessagesId = unreadMessages?.map { it.uuid }

    DatabaseProvider.getInstance(context).threadDao().markConversationAsRead(
        conversationId,
        unreadMessagesId,
        unreadVoipMessages,
        {},
        {}
    )

    performSuspendOperationCallback(callback)

    val isWebChatSyncAllowed = PreferenceStore.getInstance(context).getBoolean("SynchronizeWithOtherDevices", false)
    val isReadConfirmationActivated = PreferenceStore.getInstance(context).getBoolean("ReadReceiptStatus", ConfigDefaults.READ_RECEIPT_STATUS)
    Logger.d(Pair.create("MessagingRepository", "markConversationAsRead"), "MESSAGING", "isWebChatSyncAllowed = " + isWebChatSyncAllowed + " -  isReadConfirmationActivated = " + isReadConfirmationActivated)

    if (isWebChatSyncAllowed) {
        val webChatSyncRequest = WebChatSyncRequest(context, unreadMessagesId, unreadVoipMessages)
        val sendCallbackHolder = SendCallbackHolder()
        sendRequest(
            context,
            MessageSendRequest(webChatSyncRequest, null, sendCallbackHolder),
            null,
            null,
            null
        )
    }

    if (isReadConfirmationActivated) {
        // Group the unread message ids by the sender that should receive the read receipt
        val senders = HashMap<String, MutableList<String>>()
        unreadMessages?.apply {
            // Only entries whose type is exactly 1 get a receipt; for example, type-1 entries
            // (r1,u1), (r1,u2) and (r2,u3) give {r1:[u1,u2], r2:[u3]}, so two
            // ReadReceiptSendRequests follow.
            forEach { sender ->
                if (sender.type == 1L)
                    senders.getOrPut(sender.receipt) { mutableListOf() }.add(sender.uuid)
            }
        }
        // Each receipt value is addressed on the current domain, so r1 becomes r1@ followed by
        // currentFQDN; with no type-1 entries the loop sends nothing.
        val localHost = DomainConfig.getInstance().currentFQDN
        senders.forEach { (key, value) ->
            Logger.d(Pair.create("MessagingRepository", "markConversationAsRead"), "MESSAGING", "send read receipt with  receipt = " + key + " -  uuids = " + value)
            sendRequest(
                context,
                MessageSendRequest(
                    ReadReceiptSendRequest(context, "$key@$localHost", value),
                    null,
                    SendCallbackHolder()
                ),
                null,
                null,
                null
            )
        }
    }
}
