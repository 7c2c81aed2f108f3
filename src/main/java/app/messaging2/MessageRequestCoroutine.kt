/*
 * Saves the message and copies a positive saved id into `retryCount`. If the request has a
 * callback, it receives `retryCount` on the main dispatcher; a failed save leaves the earlier
 * `retryCount` value in place.
 */
package app.messaging2

import android.content.Context
import app.data.entity.MessageEntity
import com.dormeren.smartms.lib.core.api_ktx.messages.builder.MessageRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun saveMessageAndNotify(context: Context, messageData: MessageEntity, messageRequest: MessageRequest) {
    var messageId = MessagingRepository2.saveMessage(context, messageData)
    if (messageId > 0)
        messageData.retryCount = messageId.toInt()

    messageRequest.callback?.let {
        var resultCode = messageData.retryCount
        withContext(Dispatchers.Main) {
            it.completion(resultCode)
        }
    }
}
