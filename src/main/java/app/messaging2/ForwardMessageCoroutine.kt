package app.messaging2

import com.dormeren.smartms.lib.core.data.db.room.dao.getMessageById
import android.content.Context
import database.DatabaseProvider.DatabaseHolder
import app.sip.RequestContext
import com.dormeren.smartms.lib.core.api_ktx.OperationListener
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError

suspend fun ForwardMessageCoroutine(context : Context,
                                    messageId : Int?,
                                    listener : OperationListener<*>?
) {
    // A null id throws here before any lookup.
    messageId!!

    //  Load the message by its id
    val messageEntity = DatabaseHolder.getInstance(context).messageDao().getMessageById(messageId)

    //  Check if this message exist
    if (messageEntity == null) {

        //  Error
        MessagingRepository2.notifyError(
            listener,
            MessagingError(MessagingError.ErrorCode.INVALID_PARAMETER, "message not found!", null)
        )

        return
    }

    //  Compute the recipient of this message
    val recipients = when {
        // An empty recipient string counts the same as no recipient at all.
        messageEntity.recipient.isNullOrEmpty() -> { null }
        else -> listOf(messageEntity.recipient!!)
    }

    //  Compute the message unique identifier
    val messageUUID = messageEntity.uuid

    //  If there is at least one recipient
    if ((recipients.isNullOrEmpty().not()).and(messageUUID.isNullOrEmpty().not())) {
        //  Build the sip request
        val request = AckMessagesSipRequest(context, messageUUID!!, recipients!!)

        //  Create the request context
        val requestContext = RequestContext(request, MessageForwardCallback(listener,
            messageEntity,
            context, messageId), ResponseResolver(3))

        //  Send this sip request
        MessagingRepository2.sendSipRequest(context, requestContext, null, null, null)
    } else {

        //  Error
        MessagingRepository2.notifyError(
            listener,
            MessagingError(MessagingError.ErrorCode.INVALID_PARAMETER, "message has no recipient or unique id!", null)
        )
    }
}
