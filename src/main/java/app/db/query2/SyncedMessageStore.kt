package app.db.query2

import android.content.Context
import android.util.Pair
import account.response.MessageReceiveModel
import app.media.StringUtil
import attachment.Attachments
import com.dormeren.smartms.lib.core.data.item.MessageDelivery
import com.dormeren.smartms.lib.core.data.item.MgmMessage
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider
import com.dormeren.smartms.lib.core.data.provider.MessageDeliveryDataProvider
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider
import com.dormeren.smartms.lib.logger.Logger

/**
 * Stores one DISPLAY message of a synced conversation page (DbAccessor.syncMessagesList) in the
 * conversation the page is for, with the delivery reports the server keeps for it. The message is
 * built as the receive tasks build one (MyBusinessDao for another user's message,
 * MessageFacadeReceiveTask for one the user sent from another session): the user's own message is
 * a sent one (box type 2), any other a received one (box type 1) read when the server says so;
 * both dates are the server's reception time and the server message id is kept, so that the
 * next page starts below the oldest one. A message already stored (same server id or client id)
 * is left as it is.
 */
class SyncedMessageStore(
    private val context: Context,
    private val model: MessageReceiveModel,
    private val deliveryReports: List<*>?
) {

    /** Stores the message in the thread whose id is [conversationId] (the page's ClientConversationId). */
    fun store(conversationId: String?) {
        val logTag = Pair.create("MessageListReceiveTask", "handleDisplayMessage")
        val thread = ThreadDataProvider.getInstance().getThreadById(conversationId)
        if (thread == null) {
            Logger.w(logTag, "MESSAGE_SYNC_WITH_BACKEND", "No such thread exist for this message!")
            return
        }
        if (MessageDataProvider.getInstance().getMessageByServerMessageId(model.serverMessageId) != null
            || MessageDataProvider.getInstance().getMessageByUUID(model.messageClientId) != null
        ) {
            Logger.d(logTag, "MESSAGE_SYNC_WITH_BACKEND", "Duplicate message received.")
            return
        }
        val currentPhone = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(context)
        val outgoing = currentPhone != null && currentPhone.internationalNumber == model.fromNumber

        val message = MgmMessage(model.messageClientId)
        message._setThreadId(thread.id)
        message._setBody(model.content)
        if (!StringUtil.isBlank(model.localizedContent)) {
            message._setLocalizedContent(model.localizedContent)
        }
        message._setRead(outgoing || model.wasMessageRead)
        message._setLocalDate(model.timestamp)
        message._setServerDate(model.timestamp)
        message._setBoxType(if (outgoing) 2 else 1)
        message._setSenderNumber(model.fromNumber)
        message._setMessageType(2)
        message._setServerMessageId(model.serverMessageId)
        message._setHidden(model.isHidden)
        message._setIsDeletedBySender(model.deleteForEveryone)
        message._setRequiresAck(model.requiresAck)
        message._setRequestReadReceipt(model.requestReadReceipt)
        // A location, link or other attachment without a server file (DbAccessor hands the ones
        // with a file to MediaReceiveTask).
        message._setAttachment(Attachments(model).build(false))
        val messageId = MessageDataProvider.getInstance().addMessage(context, message)
        Logger.d(logTag, "MESSAGE_SYNC_WITH_BACKEND", "messageId = $messageId, serverMessageId = ${model.serverMessageId}")
        if (messageId <= 0L || deliveryReports == null) {
            return
        }
        // Each report: Recipient (number), Delivered, Reason when not delivered; recorded as the
        // DeliveryReport request records one (delivery 0 delivered, 1 failed).
        for (report in deliveryReports) {
            val reportMap = report as? Map<*, *> ?: continue
            val delivery = MessageDelivery()
            delivery.messageId = messageId.toString()
            delivery.recipientAddress = reportMap["Recipient"] as String?
            delivery.delivery = if (reportMap["Delivered"] == true) 0 else 1
            delivery.failReason = reportMap["Reason"] as String?
            delivery.localDate = model.timestamp
            delivery.serverDate = model.timestamp
            MessageDeliveryDataProvider.getInstance().addMessageDelivery(context, delivery)
        }
    }
}
