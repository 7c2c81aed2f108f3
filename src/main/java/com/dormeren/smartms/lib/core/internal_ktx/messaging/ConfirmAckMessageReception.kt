/*
 * Acknowledges a stored message by resending its text to its recipients through the messaging
 * repository. The message is loaded by id and its recipients column is parsed into a list. Both
 * the recipients and the text must be non-empty before a send request is built from a recipient
 * selector, a conversation update listener and a callback holder. Failures found here go to the
 * optional callback as INVALID_PARAMETER errors.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging

import com.dormeren.smartms.lib.core.data.db.room.dao.findById
import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.OperationListener
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import requests.MessageSendRequest
import callbacks.SendCallbackHolder
import database.DatabaseProvider
import app.data.entity.MessageEntity
import listeners.ConversationUpdateListener
import selection.RecipientSelector
import strings.HeaderUtil
import app.messaging2.MessagingRepository2

/**
 * Sends the stored message text back to its recipients as an acknowledgement; a missing
 * message, or one with no recipients or no text, reports failure.
 */
internal suspend fun confirmAckMessageReception(
    context: Context,
    messageId: Int,
    callback: OperationListener<MessagingError>?,
) {
    val message: MessageEntity? =
        DatabaseProvider.getDatabase(context).messageDao().findById(messageId)
    // An unknown id ends the work here with "message not found!"; all remaining steps sit in the
    // else branch.
    if (message == null) {
        MessagingRepository2.notifyError(
            callback,
            MessagingError(
                MessagingError.ErrorCode.INVALID_PARAMETER,
                "message not found!",
                null
            )
        )
    } else {
        val recipientsString: String? = message.recipients
        var recipients: List<String?>? = null
        // A null or empty recipients column leaves recipients null, which the check below treats
        // the same as an empty parsed list.
        if (!recipientsString.isNullOrEmpty()) {
            recipients = HeaderUtil.parseList(recipientsString)
        }
        // Only null or zero-length text is rejected, so text made of spaces passes on to the send.
        val text: String? = message.text
        // Reports an error to the callback when there are no recipients or no text.
        if (recipients == null || recipients.isEmpty() || text.isNullOrEmpty()) {
            MessagingRepository2.notifyError(
                callback,
                MessagingError(
                    MessagingError.ErrorCode.INVALID_PARAMETER,
                    "no recipients or text!",
                    null
                )
            )
            return
        }
        val recipientSelector =
            RecipientSelector(context, recipients, text)
        // The listener receives the callback, the entity and its id; on this path the callback is
        // only handed on and is never called here.
        val sendingListener =
            ConversationUpdateListener(callback, message, context, messageId)
        val callbackHolder = SendCallbackHolder()
        MessagingRepository2.executeRequest(
            context = context,
            request = MessageSendRequest(
                recipientSelector, sendingListener, callbackHolder
            )
        )
    }
}
