/*
 * Forwards a message to a list of numbers by passing every argument unchanged to
 * MessagingRepository2.forwardMessages and returning its result.
 */
package app.messaging2

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CompletionCallback

//TODO Add KDocs
suspend fun conversationCreateCoroutine(
    context: Context?,
    messageId: Int?,
    list: List<E164Number?>?,
    callback: CompletionCallback,
    loggerAdapter: suspend (Any?, Any?) -> Unit
) {

    return MessagingRepository2.forwardMessages(
        context,
        messageId,
        list,
        callback,
        loggerAdapter
    )
}
