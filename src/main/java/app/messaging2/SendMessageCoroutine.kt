/*
 * Dispatches a message request: type 0 is handled as a draft, and every other type is sent through
 * MessagingRepository2.
 */
package app.messaging2

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.builder.MessageRequest

internal suspend fun sendMessageCoroutine(
   type: Int,
    context: Context,
    builder: MessageRequest
) {
    when(type) {
        0 -> MessagingRepository2.handleDraftMessage(context, builder)
        else -> MessagingRepository2.sendMessage(context, builder)
    }
}
