/*
 * Two overloads finish a send request: one only reports failure, and the other reports the
 * message's local id, announces the message as sending and hands it to sendMessage.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging

import com.dormeren.smartms.lib.core.api_ktx.messages.builder.MessageRequest
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import app.data.entity.MessageEntity
import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWLinkAttachment
import com.dormeren.smartms.lib.core.internal_ktx.messaging.factory.AttachmentFactory
import app.messaging2.MessagingRepository2

internal suspend fun MessagingRepository2.performSendMessage(messageRequest: MessageRequest, e: MessagingError?) {
    val callback = messageRequest.callback
    // When no specific error is supplied, the caller gets a generic SEND_MESSAGE_FAILED.
    val error = e ?: MessagingError(MessagingError.ErrorCode.SEND_MESSAGE_FAILED, "An error occurred when sending the message!", null)
    performSuspendErrorCallback(callback, error)
}

internal suspend fun MessagingRepository2.performSendMessage(
        messageEntity: MessageEntity,
        messageRequest: MessageRequest,
        context: Context,
        attachmentPair: Pair<MessageEntity, STWBaseAttachment?>?
) {
    // Without a pair there is nothing to send, so the request fails before any callback reports an
    // id.
    if (attachmentPair == null) {
        messageRequest.callback.performSuspendErrorCallback(
                MessagingError(MessagingError.ErrorCode.SEND_MESSAGE_FAILED,
                        "An error occurred when sending the message!", null)
        )
        return
    }

    // The entity that is sent comes from the pair, while the ids used for the callback and the
    // event come from messageEntity.
    val messageEntityToSend = attachmentPair.first
    val attachment = attachmentPair.second
    val messageLocalId = messageEntity.id
    // The caller receives the local id before sendMessage is even called.
    messageRequest.callback.performCompletionCallback(messageLocalId)
    val threadId = messageEntity.threadId
    val messageId = messageEntity.id
    // The sending event needs both ids; if either is null the event is skipped, but the send still
    // happens.
    if (threadId != null && messageId != null) {
        dispatchSuspendMessageEvents(threadId.toInt(), messageId.toInt(), "message.sending")
    }
    // Only a link attachment whose linkStatus is 0 takes the extraction path; if extraction yields
    // null, the original attachment is sent unchanged.
    if (attachment is STWLinkAttachment && attachment.linkStatus == 0) {
        // Fetch the website metadata of the link first, then send the message
        AttachmentFactory.extractLinkAttachment(context, attachment.link, attachment.attachmentId) { linkAttachment ->
            sendMessage(
                    context,
                    messageEntityToSend,
                    linkAttachment ?: attachment,
                    null,
                    completionCallback = messageRequest.callback,
                    progressChanged = messageRequest.progressChanged
            )
        }
    } else {
        sendMessage(
                context,
                messageEntityToSend,
                attachment,
                null,
                completionCallback = messageRequest.callback,
                progressChanged = messageRequest.progressChanged
        )
    }
}
