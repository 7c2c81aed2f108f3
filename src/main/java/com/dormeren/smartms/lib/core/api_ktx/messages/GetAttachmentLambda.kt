/*
 * Returns one attachment, looked up by id, as an STWBaseAttachment. It reads the row through the
 * attachment DAO and converts it with AttachmentMapper.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.AttachmentMapper
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment
import database.DatabaseProvider
import kotlinx.coroutines.CoroutineScope

class GetAttachmentLambda : suspend (CoroutineScope) -> STWBaseAttachment? {
    val context: Context
    val attachmentId: Int

    constructor(context: Context, attachmentId: Int) {
        this.context = context
        this.attachmentId = attachmentId
    }

    override suspend fun invoke(scope: CoroutineScope): STWBaseAttachment? {
        val attachment = DatabaseProvider.getInstance(context).attachmentDao().findAttachmentById(attachmentId)
        // A missing row yields null rather than an error, so callers must handle an absent
        // attachment.
        return if (attachment != null) AttachmentMapper.toSTWAttachment(attachment) else null
    }
}
