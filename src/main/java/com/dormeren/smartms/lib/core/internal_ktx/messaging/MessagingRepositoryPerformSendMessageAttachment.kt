/*
 * Sends a message with an attachment through MessagingRepository2.sendAttachmentMessage,
 * preferring the new attachment and falling back to the current one when the new one is null.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging

import app.data.entity.MessageEntity
import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.builder.MessageRequest
import app.messaging2.MessagingRepository2

internal suspend fun performSendMessageAttachment(context: Context, currentMessageEntity: MessageEntity, messageRequest: MessageRequest, currentBaseAttachment: STWBaseAttachment?, attachment: STWBaseAttachment?) {
    // progressChanged is cast to a three-argument function type to match sendAttachmentMessage;
    // when both attachments are null, null is passed.
    @Suppress("UNCHECKED_CAST")
    MessagingRepository2.sendAttachmentMessage(
        context,
        currentMessageEntity,
        attachment ?: currentBaseAttachment,
        null,
        messageRequest.callback,
        messageRequest.progressChanged as Function3<Any?, Any?, Any?, Any?>?
    )
}
