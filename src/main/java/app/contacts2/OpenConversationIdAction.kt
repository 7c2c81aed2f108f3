/*
 * Opens a conversation by its integer id and then hands an already obtained result to the optional
 * callback. Because run is a suspend function, it must be called from a coroutine.
 */
package app.contacts2

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.messaging.usecase.ConversationUseCase

class OpenConversationIdAction(
    private val context: Context,
    private val conversationId: Int?,
    private val callback: ((ApiResult<*>) -> Unit)?,
    private val result: ApiResult<*>
) {
    suspend fun run() {
        ConversationUseCase.openConversation(context, conversationId)
        callback?.invoke(result)
    }
}
