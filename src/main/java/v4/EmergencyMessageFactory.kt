package v4

import account.AccountManager
import app.data.entity.MessageEntity
import core.SdkEnvironment
import java.util.Date

/**
 * Builds the emergency alert ON service message row of a thread (message type 20), as
 * servicemessage.createMessage builds the OFF one.
 */
object EmergencyMessageFactory {

    /**
     * The alert ON row: read, box type 2 when the sender is the user himself and 1 otherwise, the
     * local date of creation, the server date given, the thread's alert level and the server
     * message id when one is known. Null when the thread id is not a number.
     */
    @JvmStatic
    fun createEmergencyAlertBody(
        threadId: String,
        date: Date,
        alertLevel: Int,
        sender: String?,
        serverMessageId: Int?
    ): MessageEntity? {
        val refThreadId = threadId.toIntOrNull() ?: return null
        val isOutgoing = sender != null && sender == AccountManager.getUserName(SdkEnvironment.sdkState.context)
        return MessageEntity(
            refThreadId = refThreadId,
            boxType = if (isOutgoing) 2L else 1L,
            localDate = System.currentTimeMillis().toString(),
            serverDate = date.time.toString(),
            messageType = 20L,
            forward = 0L,
            hidden = 0L,
            emergencyAlertLevel = alertLevel.toLong(),
            senderNumber = sender
        ).apply { this.serverMessageId = serverMessageId?.toLong() }
    }
}
