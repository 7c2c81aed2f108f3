package app.messaging2

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessageUpdated
import com.dormeren.smartms.lib.core.data.db.room.dao.getMessageById
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Takes the message that waited in the send queue for a failed attachment upload
 * (MessagingRepository.sendAttachment) out of that queue as failed, the way
 * DradaVoAcknowledgeCallback ends a SIP send that failed: box type 5 through
 * MessagingRepository2.updateSentMessage, then a "message.failed" event for the open
 * conversation, so the message shows its resend state. A message no longer stored is skipped.
 */
suspend fun enqueueQueuedMessages(context: Context, messageId: Int) {
    val message = withContext(Dispatchers.IO) {
        DatabaseProvider.DatabaseHolder.getInstance(context).messageDao().getMessageById(messageId)
    }
    if (message == null) {
        Logger.w(Pair.create("MessagingRepository", "enqueueQueuedMessages"), "MESSAGING", "message $messageId not found")
        return
    }
    MessagingRepository2.updateSentMessage(context, message, null, false)
    val threadId = message.refThreadId ?: return
    MessagingManager.dispatchEvent(MessageUpdated(messageId, threadId, "message.failed"))
}
