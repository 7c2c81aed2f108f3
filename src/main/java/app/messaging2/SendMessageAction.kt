/*
 * Captures the settings of one outgoing message and applies them to a MessageRequest.Builder when
 * invoked as a function. The init block only stores the constructor arguments. invoke sets the
 * cached-file deletion flag and installs a ForwardMessageCallback built from all eight stored
 * values.
 */
package app.messaging2

import com.dormeren.smartms.lib.core.api_ktx.messages.builder.MessageRequest
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment

class SendMessageAction(
    messageType: Int,
    flags: Int,
    priority: Int,
    attachment: Attachment?,
    tag: String?,
    threadIds: List<Int>,
    listener: (Int, Int) -> Unit,
    deleteAfterCompletion: Boolean,
) : (MessageRequest.Builder) -> Unit {
    val messageType: Int
    val flags: Int
    val priority: Int
    val attachment: Attachment?
    val tag: String?
    val threadIds: List<Int>
    val listener: (Int, Int) -> Unit
    val deleteAfterCompletion: Boolean

    init {
        this.messageType = messageType
        this.flags = flags
        this.priority = priority
        this.attachment = attachment
        this.tag = tag
        this.threadIds = threadIds
        this.listener = listener
        this.deleteAfterCompletion = deleteAfterCompletion
    }

    /**
     * Each invocation creates a new ForwardMessageCallback, so applying one action to two builders
     * gives each builder its own callback.
     */
    override fun invoke(builder: MessageRequest.Builder) {
        builder.canDeleteCashedFileAfterCompletion(deleteAfterCompletion)
        builder.callback(
            ForwardMessageCallback(
                messageType, flags, priority, attachment, tag, threadIds,
                listener, deleteAfterCompletion
            )
        )
    }
}
