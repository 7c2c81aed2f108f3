/*
 * Finishes an attachment send once a preparation step has run. Given the prepared message and
 * attachment pair, it runs the callback task (when the request has a callback) and the retry-count
 * task on the main dispatcher, then calls AttachmentMessageSender.removeAttachmentJob with the
 * request's callbacks. Given null, it reports a SEND_MESSAGE_FAILED error to the request callback
 * on the main dispatcher instead.
 */
package app.messaging2

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.builder.MessageRequest
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import app.data.entity.MessageEntity
import app.async.tasks.SuspendTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SendMessageCoroutine2(
    private val sender: MessageEntity,
    private val appContext: Context,
    private val request: MessageRequest
) {

    suspend fun run(result: Pair<MessageEntity, STWBaseAttachment>?) {
        result?.let {
            val attachedMessage = it.first
            val messageAttachment = it.second

            val retryCount = sender.retryCount
            val callback = request.callback

            callback?.let { cb ->
                withContext(Dispatchers.Main) {
                    SuspendTask(cb, retryCount).run()
                }
            }

            // The retry-count task runs only when the sender has both an id and a retry count.
            sender.id?.let { id ->
                sender.retryCount?.let { rc ->
                    withContext(Dispatchers.Main) {
                        MessageRetryCountTask(id, rc).run()
                    }
                }
            }

            val progressChanged = request.progressChanged

            // Runs after both main-dispatcher tasks, because each withContext suspends until its
            // block returns; the first element of the pair must be non-null here.
            AttachmentMessageSender.removeAttachmentJob(
                appContext,
                attachedMessage!!,
                messageAttachment,
                null,
                callback = request.callback,
                progressChangedAttachment = progressChanged
            )
        } ?: run {
            val callback = request.callback

            val error = MessagingError(
                MessagingError.ErrorCode.SEND_MESSAGE_FAILED,
                "An error occurred when sending the message!", null
            )

            withContext(Dispatchers.Main) {
                SuspendTask(callback, error).run()
            }
        }
    }
}
