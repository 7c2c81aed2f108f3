package app.messaging2

import app.messaging.read.ThreadTask
import app.task.AppTaskDispatcher
import app.timer.TaskExecutor
import com.dormeren.smartms.lib.core.api.messaging.CompletionCallback
import com.dormeren.smartms.lib.core.api.messaging.MessagingError
import com.dormeren.smartms.lib.core.data.item.BaseMessage
import com.dormeren.smartms.lib.core.data.item.ThreadItem

/**
 * Result of the group-rename service message ThreadTask sends: success is queued as task 23
 * (TaskDispatcher), which tells the task's callback; an error goes to the task's callback.
 * (Kind 5 of CallbackDispatcher.)
 */
class GroupRenameSendCallback(@JvmField val target: ThreadTask) : CompletionCallback {

    override fun onCompletion(conversation: ThreadItem?, message: BaseMessage?) {
        // Not forwarded directly; the work is queued as task 23 with this callback.
        TaskExecutor.execute(AppTaskDispatcher(this, 23))
    }

    override fun onError(error: MessagingError) {
        target.callback?.onError(error)
    }
}
