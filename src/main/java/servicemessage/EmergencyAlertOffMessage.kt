package servicemessage

import app.data.entity.MessageEntity
import java.util.Date

/**
 * The emergency alert OFF service message row of a thread (message type 21), as the alert OFF
 * sender and the OFF sync store it: read, box type 2 when the user stopped the alert himself and 1
 * when it came from the server, the local date of creation and the server date (the local clock
 * when none is known), the thread's alert level, and the alert type as the message subtype
 * (STWEmergencyOnOffMessage.emergencyType). Null when the thread id is not a number.
 */
fun createMessage(
    threadId: String,
    date: Date?,
    isOutgoing: Boolean,
    alertLevel: Long,
    alertType: Long,
    sender: String?,
    messageServerId: Number? = null
): MessageEntity? {
    val refThreadId = threadId.toIntOrNull() ?: return null
    val now = System.currentTimeMillis()
    return MessageEntity(
        refThreadId = refThreadId,
        boxType = if (isOutgoing) 2L else 1L,
        localDate = now.toString(),
        serverDate = (date?.time ?: now).toString(),
        messageType = 21L,
        forward = 0L,
        hidden = 0L,
        emergencyAlertLevel = alertLevel,
        messageSubtype = alertType,
        senderNumber = sender
    ).apply { serverMessageId = messageServerId?.toLong() }
}
