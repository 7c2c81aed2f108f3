/*
 * Links an optional attachment to a draft message entity, then saves the draft and reports its id
 * through the shared draft-saving path.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging

import app.data.entity.MessageEntity
import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.builder.MessageRequest
import app.messaging2.MessagingRepository2

internal suspend fun MessagingRepository2.saveDraftMessageWithAttachment(
        messageEntity: MessageEntity,
        context: Context,
        messageRequest: MessageRequest,
        draftAttachment: STWBaseAttachment?
) {
    // Without an attachment, refAttachmentId is left as it already was on the entity.
    draftAttachment?.let {
        messageEntity.refAttachmentId = draftAttachment.attachmentId
    }
    // The reference is set before this call, so the saved row includes it.
    saveDraftMessage(context = context, messageEntity = messageEntity, request = messageRequest)
}
