/*
 * Marks stored messages as read and spreads that state. It loads the messages by id, updates their
 * conversations and reports success on the main thread. Then, depending on two preferences, it
 * sends one SIP request that syncs the read uuids to other devices and one read-receipt request
 * per sender. Success reaches the listener before any SIP request is sent, so it does not reflect
 * their outcome.
 */
package app.messaging2

import android.content.Context
import android.util.Pair
import app.conversation.DispatchingMapper
import com.dormeren.smartms.lib.core.data.db.room.dao.getMessagesByIds
import app.data.entity.MessageEntity
import app.di.PreferenceStore
import app.sip.FallbackServerManager
import app.sip.RequestContext
import app.sip.request.ReadReceiptRequest
import app.sip.request2.ReadMessagesSipRequest
import account.response.ResponseResolver
import com.dormeren.smartms.lib.core.api_ktx.OperationListener
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import com.dormeren.smartms.lib.logger.Logger
import config.AppResources
import database.DatabaseProvider.DatabaseHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MarkMessagesAsReadTask internal constructor(private val context: Context, private val messageIds: List<Int>, private val listener: OperationListener<*>?) {
    suspend fun run() {
        val messagesDao = DatabaseHolder.getInstance(context).messageDao()
        val messages: List<MessageEntity> = messagesDao.getMessagesByIds(messageIds.toList())
        // Covers both an empty id list and ids with no stored row; the listener gets an
        // EMPTY_MESSAGE error and no conversation or SIP work follows.
        if (messages.isEmpty()) {
            val messagingError = MessagingError(MessagingError.ErrorCode.EMPTY_MESSAGE, "Empty Messages!", null)
            MessagingRepository2.notifyError(listener, messagingError)
            return
        }
        val conversationsDao = DatabaseHolder.getInstance(context).threadDao()
        conversationsDao.updateConversationsWithMessages(messages, { DispatchingMapper(2)(it) }, { DispatchingMapper(3)(it) })
        // A null listener is skipped; switching to the Main dispatcher makes the callback run on
        // the UI thread.
        withContext(Dispatchers.Main) {
            listener?.success()
        }
        // Sync defaults to off when the preference is unset, while read receipts fall back to
        // AppResources.DEFAULT_READ_RECEIPT_STATUS.
        val isWebChatSyncAllowed: Boolean = PreferenceStore.getPreferences(context).getBoolean("SynchronizeWithOtherDevices", false)
        val isReadConfirmationActivated: Boolean = PreferenceStore.getPreferences(context).getBoolean("ReadReceiptStatus", AppResources.DEFAULT_READ_RECEIPT_STATUS)
        Logger.d(Pair.create("MessagingRepository", "markMessageAsRead"), CATEGORY_MESSAGING, "isWebChatSyncAllowed = " + isWebChatSyncAllowed + " -  isReadConfirmationActivated = " + isReadConfirmationActivated)
        if (isWebChatSyncAllowed) {
            // Messages with a null uuid are left out of the sync request.
            val uuids = messages.mapNotNull { it.uuid }
            val syncReadStatusRequest = ReadMessagesSipRequest(context, uuids, null)
            val requestContext: RequestContext = RequestContext(syncReadStatusRequest, null, ResponseResolver(3))
            MessagingRepository2.sendSipRequest(context, requestContext, null, null, null)
        }
        // The sync request above does not depend on this setting; turning read confirmation off
        // only skips the per-sender receipts.
        if (!isReadConfirmationActivated) return
        // Group the uuids of messages that ask for a read receipt by their sender
        val toRead: HashMap<String, MutableList<String>> = HashMap()
        for (message in messages) {
            val hasReadReceipt = message.requestReadReceipt
            if (hasReadReceipt == null) continue
            // Only a requestReadReceipt of exactly 1 qualifies; null and any other value skip the
            // message.
            if (hasReadReceipt != 1L) {
                continue
            }
            val sender: String
            // Reusing the stored list gathers every qualifying message from one sender into one
            // entry, e.g. two messages from "555" with uuids a and b give toRead["555"] = [a, b];
            // a message with a null sender is never stored.
            val uuidsList: MutableList<String> = if (toRead.containsKey(message.senderNumber)) {
                toRead[message.senderNumber]!!
            } else {
                ArrayList()
            }
            if (message.uuid != null) {
                uuidsList.add(message.uuid)
            }
            val senderNumber = message.senderNumber
            if (senderNumber != null) {
                sender = senderNumber
                toRead[sender] = uuidsList
            }
        }
        // The FQDN is read once and joined to each sender, so "555" is addressed as "555@"
        // followed by that FQDN.
        val fqdn: String = FallbackServerManager.getCurrentFQDN()
        for (entry in toRead.entries) {
            val sender = entry.key
            val uuidsList = entry.value
            Logger.d(Pair.create("MessagingRepository", "markMessageAsRead"), CATEGORY_MESSAGING, "send read receipt with " + " receipt = " + sender + " -  uuids = " + uuidsList)
            val readReceiptRequest = ReadReceiptRequest(context, sender + "@" + fqdn, uuidsList)
            val requestContext: RequestContext = RequestContext(readReceiptRequest, null, ResponseResolver(3))
            MessagingRepository2.sendSipRequest(context, requestContext, null, null, null)
        }
    }

    private companion object {
        private const val CATEGORY_MESSAGING = "MESSAGING"
    }
}
