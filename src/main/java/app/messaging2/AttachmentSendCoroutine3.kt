/*
 * Links the message to its attachment, if there is one, and saves the message. A positive saved id
 * is stored in `retryCount`, and `retryCount` is then passed to the request callback on the main
 * dispatcher.
 */
package app.messaging2

import android.content.Context
import app.data.entity.MessageEntity
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.builder.MessageRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun sendAttachmentAndNotify(context: Context, message: MessageEntity, messageRequest:MessageRequest, attachment: STWBaseAttachment?) {
    // With a null attachment, `refAttachmentId` keeps its earlier value.
    attachment?.let {
        message.refAttachmentId = it.attachmentId
    }

    var messageId = MessagingRepository2.saveMessage(context, message)
    // An id of zero or less leaves `retryCount` unchanged, so the callback receives its previous
    // value.
    if (messageId > 0)
        message.retryCount = messageId.toInt()


    messageRequest.callback?.let {
        var resultCode = message.retryCount
        withContext(Dispatchers.Main) {
            it.completion(resultCode)
        }
    }

}
