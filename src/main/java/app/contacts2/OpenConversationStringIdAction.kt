/*
 * Follows the same flow as the integer-id action, but takes the id as a string and converts it
 * with toInt. That call throws NumberFormatException for non-numeric text.
 */
package app.contacts2

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.messaging.usecase.ConversationUseCase

class OpenConversationStringIdAction(
    private val context: Context,
    private val conversationId: String,
    private val callback: ((ApiResult<*>) -> Unit)?,
    private val result: ApiResult<*>
) {
    suspend fun run() {
        ConversationUseCase.openConversation(context, conversationId.toInt())
        callback?.invoke(result)
    }
}
