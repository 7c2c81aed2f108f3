/*
 * Marks a conversation as read: it loads the thread's unread messages with their senders and its
 * missed-call session ids, then marks them read in one DAO call. After that it reports success to
 * the listener on the main thread. Only then, depending on two preferences, does it send a sync
 * request and per-sender read receipts. Because success is reported before any request goes out,
 * the listener's success says nothing about the network sends. All database work runs on the
 * caller's dispatcher.
 */
package app.messaging2

import android.content.Context
import android.util.Pair
import app.di.PreferenceStore
import app.sip.request.ReadReceiptRequest
import app.sip.request2.ReadMessagesSipRequest
import app.sip.FallbackServerManager
import app.sip.RequestContext
import account.response.ResponseResolver
import config.AppResources
import database.DatabaseProvider
import com.dormeren.smartms.lib.core.api_ktx.OperationListener
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import com.dormeren.smartms.lib.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.ArrayList
import java.util.HashMap

internal suspend fun markConversationRead(context: Context, threadId: Int, listener: OperationListener<*>?) {
    val messageDao = DatabaseProvider.DatabaseHolder.getInstance(context).messageDao()
    val unreadMsgAndSender = messageDao.getUnreadSenders(threadId)
    val unreadVoipMessages = DatabaseProvider.DatabaseHolder.getInstance(context).voipSessionDao().getMissedCallsId(threadId)

    Logger.d(
        Pair("MessagingRepository", "markConversationAsRead"),
        "MESSAGING",
        "unreadMsgAndSender $unreadMsgAndSender count = ${unreadMsgAndSender?.size}" +
                " -  unreadVoipMessages = ${unreadVoipMessages?.size}"
    )


    // Only when both queries return null is the conversation treated as not found. Empty lists go
    // on, so a thread with zero unread items is still marked read and reported as a success.
    if (unreadMsgAndSender == null && unreadVoipMessages == null) {
        val error = MessagingError(MessagingError.ErrorCode.CONVERSATION_NOT_FOUND, "Conversation not found!", null)
        MessagingRepository2.notifyError(listener, error)
        return
    }

    // The uuid list stays null when the message query returned null, so the DAO gets null rather
    // than an empty list.
    val uuidListToUpdate =
        if (unreadMsgAndSender == null) null else ArrayList<String>(
            unreadMsgAndSender.size
        ).apply {
            unreadMsgAndSender.forEach {
            add(it.uuid)
        }
        }


    // Both callbacks are empty lambdas, so the outcome of this DAO call is not observed before
    // success is reported.
    DatabaseProvider.DatabaseHolder.getInstance(context).threadDao().markConversationAsRead(threadId, uuidListToUpdate, unreadVoipMessages, {}, {})
    withContext(Dispatchers.Main) { listener?.success() }
    val msgIds = uuidListToUpdate
    val sessionsIds = unreadVoipMessages
    val unreadMsgsAndSenders = unreadMsgAndSender

    // Sync defaults to off, while the read-receipt default comes from AppResources.
    val isWebChatSyncAllowed = PreferenceStore.getPreferences(context).getBoolean("SynchronizeWithOtherDevices", false)
    val isReadConfirmationActivated: Boolean = PreferenceStore.getPreferences(context).getBoolean("ReadReceiptStatus",
        AppResources.DEFAULT_READ_RECEIPT_STATUS)
    Logger.d(Pair("MessagingRepository", "markConversationAsRead"), "MESSAGING", "isWebChatSyncAllowed = $isWebChatSyncAllowed -  isReadConfirmationActivated = $isReadConfirmationActivated")
    if (isWebChatSyncAllowed) {
        // Session ids are turned into strings, and a null list is passed on as null.
        val request = ReadMessagesSipRequest(
            context,
            msgIds,
            sessionsIds?.map { it.toString() }
        )
        // The request is sent with null for all three trailing arguments, so no result is handled
        // here.
        RequestContext(request, null, ResponseResolver(3))
            .run { MessagingRepository2.sendSipRequest(context, this, null, null, null)
            }
    }

    // Turning off read receipts skips only the receipts; the sync request above has already been
    // sent.
    if (isReadConfirmationActivated.not()) return

    // Group the uuids of messages that asked for a read receipt by their sender
    val mapSenderIds = HashMap<String, ArrayList<String>?>().apply {
        unreadMsgsAndSenders?.forEach {
            // Only messages with requestReadReceipt equal to 1 are grouped. For example, flagged
            // messages a and b from X and c from Y give {X:[a,b], Y:[c]}.
            if (it.requestReadReceipt == 1L) {
                val list = if (containsKey(it.senderNumber)) {
                    this[it.senderNumber]
                } else {
                    ArrayList()
                }
                list!!.add(it.uuid)
                this[it.senderNumber] = list
            }
        }
    }

    // The FQDN is read once, so every receipt in the loop targets the same server.
    val activeFqdn: String = FallbackServerManager.getCurrentFQDN()
    for ((key, value) in mapSenderIds) {
        Logger.d(
            Pair("MessagingRepository", "markConversationAsRead"), "MESSAGING",
            "send read receipt with  receipt = $key -" +
                    "  uuids = $value"
        )
        // One request is sent per sender, addressed to the sender number plus "@" plus the FQDN,
        // and carries all of that sender's uuids.
        val request = ReadReceiptRequest(
            context, key + "@" + activeFqdn, value
        )
        RequestContext(request, null, ResponseResolver(3))
            .run { MessagingRepository2.sendSipRequest(context, this, null, null, null) }
    }
}
