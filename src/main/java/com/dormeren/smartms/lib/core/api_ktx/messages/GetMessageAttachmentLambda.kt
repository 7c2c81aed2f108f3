/*
 * Finds the attachment that belongs to a message. It loads the message by id, follows the
 * message's refAttachmentId to the attachment row, and converts that row with AttachmentMapper
 * into an STWBaseAttachment.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.AttachmentMapper
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment
import com.dormeren.smartms.lib.core.data.db.room.dao.getMessageById
import database.DatabaseProvider
import kotlinx.coroutines.CoroutineScope

class GetMessageAttachmentLambda : suspend (CoroutineScope) -> STWBaseAttachment? {
    val context: Context
    val messageId: Int

    constructor(context: Context, messageId: Int) {
        this.context = context
        this.messageId = messageId
    }

    override suspend fun invoke(scope: CoroutineScope): STWBaseAttachment? {
        val message = DatabaseProvider.getInstance(context).messageDao().getMessageById(messageId)
        // The attachment lookup runs only when the message exists. A missing message and a missing
        // attachment row both make invoke return null.
        val attachment = if (message != null) {
            DatabaseProvider.getInstance(context).attachmentDao().findAttachmentById(message.refAttachmentId)
        } else null
        return if (message != null && attachment != null) {
            AttachmentMapper.toSTWAttachment(attachment)
        } else null
    }
}
