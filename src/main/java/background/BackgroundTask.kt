package background

import app.data.entity.MessageEntity
import app.db.insert.MultiTableInsertAdapter
import call.handler.CallHandler
import com.dormeren.smartms.lib.core.data.item.VoipMessage
import com.dormeren.smartms.voip.SessionType
import database.DatabaseProvider
import java.util.UUID
import kotlinx.coroutines.CoroutineScope

/**
 * The registration of a call, run on IO by CallHandler.executeBackgroundTask (kind 7): the call
 * message of the conversation (the last call message when getLastMessageForAggregation merges the
 * call into it, else a new one) and the call log row (CallHandler.buildCallLog) pointing at it.
 * The result is the call log id, which becomes the call's local id.
 */
class BackgroundTask(private val kind: Int, private val handler: CallHandler) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        val database = DatabaseProvider.getInstance(handler.context)
        val threadId = handler.conversation?.threadId
        var messageId: Int? = null
        if (threadId != null) {
            val lastMessage = handler.getLastMessageForAggregation()
            if (lastMessage != null) {
                // One more call counted on the same message, which moves to this call's date.
                lastMessage.callCount = (lastMessage.callCount ?: 1) + 1
                lastMessage.serverDate = handler.callData.startTime.toString()
                database.messageDao().update(lastMessage)
                // The message's local _id is held in retryCount (see MessageQueryTask).
                messageId = lastMessage.retryCount
            } else {
                val date = handler.callData.startTime.toString()
                val message = MessageEntity(
                    refThreadId = threadId,
                    boxType = VoipMessage.retrieveMessageBoxType(handler.threadDate.toInt()).toLong(),
                    localDate = date,
                    serverDate = date,
                    messageType = 15L,
                    forward = 0L,
                    uuid = UUID.randomUUID().toString(),
                    hidden = 0L,
                    voipBoxType = handler.threadDate,
                    callCount = 1,
                    // As VoipHelperTask marks the call message: 1 emergency call, 4 ambient listening.
                    messageSubtype = when {
                        handler.callData.isEmergency -> 1L
                        handler.getSessionType() == SessionType.AMBIENT_LISTENING -> 4L
                        else -> null
                    },
                    callSessionId = handler.callData.displayName
                )
                val id = database.messageDao().insert(message)
                if (id > 0L) messageId = id.toInt()
            }
        }
        val callLog = handler.buildCallLog(messageId)
        database.beginTransaction()
        try {
            val callLogId = MultiTableInsertAdapter(database, 24).insertAndReturnId(callLog)
            database.setTransactionSuccessful()
            return callLogId.toInt()
        } finally {
            database.endTransaction()
        }
    }
}
