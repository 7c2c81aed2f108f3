package call.handler

import account.AccountManager
import app.data.entity.MessageEntity
import app.messaging2.MessagingRepository2
import com.dormeren.smartms.voip.SessionType
import database.DatabaseProvider
import java.util.UUID
import kotlinx.coroutines.CoroutineScope

/**
 * Sends the init hidden message of a call's conversation (launched on the application scope by
 * CallHandler.handleOutgoingCallResult and InviteGroupCallHandler.handleInviteNewParticipant): a
 * hidden message of the thread whose hide reason names the call type (1 walkie-talkie, 3
 * conference, 4 ambient listening: the ForCallType that MessageSipRequestBuilder sends) and whose
 * call session id is the key, so the participants' conversations sync with the call.
 */
internal class InitHiddenMessageCoroutine(
    private val handler: CallHandler,
    private val threadId: Int,
    private val key: String?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val context = handler.context
        val conversation = DatabaseProvider.getInstance(context).threadDao().findById(threadId) ?: return
        val hideReason = when (handler.getSessionType()) {
            SessionType.WALKIETALKIE -> 1L
            SessionType.CONFERENCE -> 3L
            SessionType.AMBIENT_LISTENING -> 4L
            else -> null
        }
        val timeStamp = System.currentTimeMillis().toString()
        val message = MessageEntity(
            refThreadId = threadId,
            boxType = 4L,
            localDate = timeStamp,
            serverDate = timeStamp,
            messageType = 2L,
            forward = 0L,
            uuid = UUID.randomUUID().toString(),
            hidden = 1L,
            hideReason = hideReason,
            singleRecipients = conversation.recipientIds,
            groupRecipients = conversation.groupContactIds,
            callSessionId = key,
            senderNumber = AccountManager.getUserName(context)
        )
        MessagingRepository2.sendMessageWithAttachment(context, message, null, null, null)
    }
}
