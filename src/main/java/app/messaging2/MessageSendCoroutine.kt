/*
 * Sends a message through MessagingRepository2.sendMessageRequest and adapts its progress callback
 * to the typed scope lambda.
 */
package app.messaging2

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CompletionCallback
import app.data.entity.MessageEntity

suspend fun MessageSendCoroutine(
    context: Context,
    message: MessageEntity,
    completionCallback: CompletionCallback?,
    scope : (Int, Long, Long) -> Unit
) {
    // The casts throw when the repository reports values of other types.
    MessagingRepository2.sendMessageRequest(context, message, completionCallback) { index, sent, total -> scope(index as Int, sent as Long, total as Long) }
}
