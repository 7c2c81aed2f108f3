/*
 * Reports the result of adding a draft to the request's callback on the main dispatcher. A null
 * dataWait produces an EMPTY_MESSAGE error. Otherwise completion receives message's retryCount.
 * With no callback set, neither path reports anything.
 */
package app.messaging2

import app.data.entity.MessageEntity
import com.dormeren.smartms.lib.core.api_ktx.messages.builder.MessageRequest
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CompletionCallback
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun addDraftCoroutine(message:MessageEntity,
                            builder: MessageRequest,
                            dataWait: MessageEntity?) {
    when (dataWait) {
        null -> {
            val callback = builder.callback
            // The error object is built on the caller's dispatcher. Only the callback call moves
            // to Main.
            val messagingError = MessagingError(
                MessagingError.ErrorCode.EMPTY_MESSAGE,
                "message occurs when adding a draft",
                null
            )
            withContext(Dispatchers.Main) {
                // With no callback, the error is not reported.
                callback?.error(messagingError)
            }

        }
        else -> {
            // The value given to completion comes from message, not from dataWait. dataWait only
            // selects this branch.
            val recordingText =  message.retryCount
            val callback: CompletionCallback? = builder.callback
            if (callback != null) {
                withContext(Dispatchers.Main) {
                    callback.completion(recordingText)
                }
            }
        }
    }
}
