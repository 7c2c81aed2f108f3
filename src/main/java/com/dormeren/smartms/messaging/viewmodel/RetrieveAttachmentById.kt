/*
 * Fetches an attachment by id and passes it to a callback.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.STWAttachmentApi
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.toAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment

internal suspend fun retrieveAttachmentById(
    attachmentId: Int?,
    updateUi: (newAttachment: Attachment?) -> Unit,
    context: Context
) {
    // A null id, or a null API response, skips toAttachment and passes null, so updateUi is still
    // called.
    updateUi(attachmentId?.let { STWAttachmentApi.getAttachmentById(context, it) }?.toAttachment())
}
