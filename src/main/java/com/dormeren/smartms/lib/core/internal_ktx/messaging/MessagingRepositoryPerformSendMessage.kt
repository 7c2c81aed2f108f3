package com.dormeren.smartms.lib.core.internal_ktx.messaging

import com.dormeren.smartms.lib.core.api_ktx.messages.builder.MessageRequest
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError

/**
 * Reports a send failure to the request's callback, using the given error or a generic send
 * failure when none is given.
 */
internal suspend fun MessagingRepository.performSendMessage(messageRequest: MessageRequest, e: MessagingError?) {
    val callback = messageRequest.callback
    val error = e ?: MessagingError(MessagingError.ErrorCode.SEND_MESSAGE_FAILED, "An error occurred when sending the message!", null)
    performSuspendErrorCallback(callback, error)
}
