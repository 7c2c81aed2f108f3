/*
 * Sends a stored message again by passing its entity and attachment to the repository's
 * sendMessage.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging

import app.data.entity.MessageEntity
import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment
import app.messaging2.MessagingRepository2

internal suspend fun MessagingRepository2.retrySendMessage(
        context: Context,
        messageEntity: MessageEntity,
        attachment: STWBaseAttachment?
) {
    // No completion callback is passed, so no request callback is handed to sendMessage for this
    // retry.
    sendMessage(context = context, messageEntity = messageEntity, attachment = attachment, completionCallback = null)
}
