package downloads

import android.content.Context
import android.util.Pair
import account.response.MessageReceiveModel
import app.contacts.query.MyBusinessDao
import app.messaging.tasks.MessageFacadeReceiveTask
import com.dormeren.smartms.lib.core.data.item.ServiceMessage
import com.dormeren.smartms.lib.core.service.AlwaysConnectedNotificationManager
import com.dormeren.smartms.lib.logger.Logger

/**
 * Receives one message of a synced conversation page (DbAccessor.syncMessagesList) that carries an
 * attachment, handed over whole: it is stored as MessageFacadeReceiveTask stores a message another
 * user sent. A rename or an "added you" comes first as its service notice
 * (MessageFacadeReceiveTask.addGroupNotices, [outgoing] and [noticeType] as there; a rename alone
 * stores nothing more), then the message with its attachment, which the server holds and this
 * device downloads, in the conversation of its thread uuid or sender (MyBusinessDao).
 */
class MediaReceiveTask(
    private val context: Context,
    private val model: MessageReceiveModel,
    private val outgoing: Boolean,
    private val noticeType: Int
) {

    /**
     * Stores the notice and the message. [silent]: the message is not kept for the new-message
     * notification (a synced page holds messages already notified, or old ones).
     */
    fun start(silent: Boolean) {
        val notices = ArrayList<ServiceMessage>()
        if (MessageFacadeReceiveTask.addGroupNotices(context, model, outgoing, noticeType, notices)) return
        val stored = MyBusinessDao(context, model).buildMessages()
        Logger.d(
            Pair.create("MediaReceiveTask", "start"), "MESSAGE_SYNC_WITH_BACKEND",
            "attachment message ${model.attachmentId} stored: ${stored?.size ?: 0}"
        )
        if (!silent && !model.noNotification) {
            AlwaysConnectedNotificationManager.addSilentMessageUUID(context, model.messageClientId)
        }
    }
}
