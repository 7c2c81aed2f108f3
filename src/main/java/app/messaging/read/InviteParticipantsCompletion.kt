package app.messaging.read

import app.contact4.ContactManager
import app.task.AppTaskDispatcher
import app.tasks.PostedTask
import app.timer.TaskExecutor
import com.dormeren.smartms.lib.core.api.messaging.CompletionCallback
import com.dormeren.smartms.lib.core.api.messaging.MessagingError
import com.dormeren.smartms.lib.core.data.item.BaseMessage
import com.dormeren.smartms.lib.core.data.item.ContactItem
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.data.item.ThreadItem

/**
 * The result of the participants update InviteParticipantsTask sends (kind 0 of the
 * CompletionCallbackAdapter R8 merge, as a class of its own): success and failure reach the task's
 * callback on the executor (AppTaskDispatcher kind 25 / PostedTask kind 20 read the task back
 * through [source]); on success the guest contacts of the new participants are synchronized.
 */
class InviteParticipantsCompletion(
    @JvmField val source: InviteParticipantsTask,
    private val phones: ArrayList<PhoneItem>?,
    private val contacts: List<ContactItem>?
) : CompletionCallback {

    override fun onCompletion(conversation: ThreadItem?, message: BaseMessage?) {
        if (source.callback != null) {
            TaskExecutor.execute(AppTaskDispatcher(this, 25))
        }
        // Guest contacts are synced even when the task has no callback.
        ContactManager.synchronizeGuestContacts(source.ctx, phones, contacts)
    }

    override fun onError(error: MessagingError?) {
        if (source.callback != null) {
            TaskExecutor.execute(PostedTask(this, error, false, 20))
        }
    }
}
