/*
 * Forwards or sends one message through MessagingRepository2.forwardOrSend, then passes the
 * resulting error, or null, to the suspend action.
 */
package app.messaging2

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.builder.MessageRequest
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import app.data.entity.MessageEntity

suspend fun SendMessageCoroutine3(message: MessageEntity,
                                  context: Context,
                                  messageRequest: MessageRequest?,
                                  isSimpleMessage : Boolean,
                                  action: suspend (MessagingError?) -> Unit
) {
    val result = MessagingRepository2.forwardOrSend(context, message, messageRequest, isSimpleMessage)
    // The action is awaited on the caller's dispatcher, so this function returns only after the
    // caller's handler completes.
    action(result)
}
