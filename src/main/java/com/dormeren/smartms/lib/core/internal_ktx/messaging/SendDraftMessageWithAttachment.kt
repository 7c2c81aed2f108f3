package com.dormeren.smartms.lib.core.internal_ktx.messaging

import app.data.entity.MessageEntity
import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.builder.MessageRequest
import app.messaging2.MessagingRepository2

/**
 * Links [draftMessage] to the id of [attachment] (or clears it), updates the draft
 * and passes the result to [onSuccessCallback].
 */
internal suspend fun sendDraftMessageWithAttachment(
    attachment: STWBaseAttachment?,
    draftMessage: MessageEntity,
    onSuccessCallback: suspend (MessageEntity) -> Unit,
    context: Context,
    messageRequest: MessageRequest,
    isReadConfirmationActivated: Boolean
) {
    // A null attachment sets attachmentId to null, which removes any earlier link.
    draftMessage.refAttachmentId = attachment?.attachmentId
    val message = MessagingRepository2.updateDraftMessageContent(
        context,
        draftMessage,
        messageRequest,
        isReadConfirmationActivated
    )
    // Runs only if updateDraft returned without throwing.
    onSuccessCallback(message)
}
