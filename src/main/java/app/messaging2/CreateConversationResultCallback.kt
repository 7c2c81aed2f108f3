package app.messaging2

import app.messaging.read.CreateConversationTask
import com.dormeren.smartms.lib.core.api.messaging.CreateConversationCallback
import com.dormeren.smartms.lib.core.api.messaging.MessagingError
import com.dormeren.smartms.lib.core.data.item.ThreadItem

/**
 * CreateConversationTask's own callback (its failureAction): passes the created conversation or
 * the error on to the task's callback. (Kind 6 of CallbackDispatcher.)
 */
class CreateConversationResultCallback(@JvmField val target: CreateConversationTask) : CreateConversationCallback {

    override fun onCompletion(conversation: ThreadItem?) {
        target.callback?.onCompletion(conversation)
    }

    override fun onError(error: MessagingError) {
        target.callback?.onError(error)
    }
}
