/*
 * Wraps one attachment send for use from a coroutine: run passes the stored context, sender entity
 * and attachment to MessagingRepository2.sendAttachmentMessage.
 */
package app.messaging2

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment
import app.data.entity.MessageEntity

class AttachmentSendCoroutine(
    private val context: Context,
    private val sender: MessageEntity,
    private val attachment: STWBaseAttachment
){

    suspend fun run() {
        MessagingRepository2.sendAttachmentMessage(
            context,
            sender,
            attachment
        )
    }
}
