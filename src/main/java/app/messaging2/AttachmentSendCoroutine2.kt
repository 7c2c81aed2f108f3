/*
 * Links the message to the attachment's id, saves it through saveMessageAndNotify, then passes the
 * same entity to onMessagePrepared. The progress flag is not read here.
 */
package app.messaging2

import android.content.Context
import app.data.entity.MessageEntity
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.builder.MessageRequest

suspend fun attachmentSendCoroutine2(data: MessageEntity,
                                     mContext: Context,
                                     builder: MessageRequest,
                                     onMessagePrepared: suspend (Any?) -> Unit,
                                     progress: Boolean,
                                     stwBaseAttachment: STWBaseAttachment?


) {
    // A null attachment sets refAttachmentId to null instead of keeping the previous value.
    data.refAttachmentId = stwBaseAttachment?.attachmentId
    saveMessageAndNotify(mContext, data, builder)
    val outgoing: MessageEntity? = data
    onMessagePrepared(outgoing)

}
