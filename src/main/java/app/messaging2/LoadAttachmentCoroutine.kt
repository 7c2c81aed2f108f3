/*
 * Loads one attachment row by id, maps it to the STW attachment model and then to the public
 * Attachment model. It returns null when no row exists or when the mapped status is 6.
 */
package app.messaging2

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.AttachmentMapper
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.toAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment
import core.SdkEnvironment
import database.DatabaseProvider.DatabaseHolder

/**
 * The database is reached through the context held in SdkEnvironment.sdkState, so that state must
 * be set before this runs.
 */
suspend fun LoadAttachmentCoroutine(attachmentId : Int) : Attachment? {
    val context = SdkEnvironment.sdkState.context
    // The mapping runs only when a row is found; a missing row leaves attachment null.
    var attachment: STWBaseAttachment? = DatabaseHolder.getInstance(context).attachmentDao().findAttachmentById(attachmentId)
        ?.let { AttachmentMapper.toSTWAttachment(it) }

    if (attachment != null) {
        // Status 6: the attachment is not available
        if (attachment.status == 6) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("MessagingManagerKt", "forwardAttachmentToMultipleThreads"),
                "MESSAGE",
                "Attachment NOT AVAILABLE "
            )

            // Clearing the local value makes the final branch return null, so callers cannot tell
            // an unavailable attachment from a missing one.
            attachment = null
        }
    }

    return if (attachment != null) {
        attachment.toAttachment()
    } else {
        null
    }
}
