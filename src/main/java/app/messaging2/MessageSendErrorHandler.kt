/*
 * Reports a failed message send to the request's callback, substituting a generic
 * SEND_MESSAGE_FAILED error when none is given.
 */
package app.messaging2

import app.async.tasks.SuspendTask
import com.dormeren.smartms.lib.core.api_ktx.messages.builder.MessageRequest
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MessageSendErrorHandler(private val request: MessageRequest) {

    suspend fun handleError(error: MessagingError?) {
        val callback = request.callback
        val messagingError = error ?: MessagingError(
            MessagingError.ErrorCode.SEND_MESSAGE_FAILED,
            "An error occurred when sending the message!",
            null
        )
        // The callback runs on Dispatchers.Main; a null callback makes this a no-op.
        withContext(Dispatchers.Main){
            callback?.error(messagingError)
        }
    }
}
