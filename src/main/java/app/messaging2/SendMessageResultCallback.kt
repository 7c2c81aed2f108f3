package app.messaging2

import app.messaging.read.SendMessageTask
import com.dormeren.smartms.lib.core.api.messaging.CompletionCallback
import com.dormeren.smartms.lib.core.api.messaging.MessagingError
import com.dormeren.smartms.lib.core.data.item.BaseMessage
import com.dormeren.smartms.lib.core.data.item.ThreadItem

/**
 * SendMessageTask's own callback (its callbackNotifier): passes the result on to the task's
 * callback. (Kind 7 of CallbackDispatcher.)
 */
class SendMessageResultCallback(@JvmField val target: SendMessageTask) : CompletionCallback {

    override fun onCompletion(conversation: ThreadItem?, message: BaseMessage?) {
        target.callback?.onCompletion(conversation, message)
    }

    override fun onError(error: MessagingError) {
        target.callback?.onError(error)
    }
}
