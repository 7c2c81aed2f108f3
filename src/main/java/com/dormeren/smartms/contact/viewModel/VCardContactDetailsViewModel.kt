package com.dormeren.smartms.contact.viewModel

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.STWAttachmentApi
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWContactAttachment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches one attachment and hands it to the callback on the main thread, so the callback may
 * touch UI. The cast throws if the id is not a contact attachment.
 */
internal suspend fun getAttachmentFromIds(context: Context, attachmentId: Int, onSTWContactAttachment: (attachment: STWContactAttachment) -> Unit) {
    val attachment = STWAttachmentApi.getAttachmentById(context, attachmentId) as STWContactAttachment
    withContext(Dispatchers.Main) {
        onSTWContactAttachment(attachment)
    }
}
