/*
 * Gets or creates the conversation of the view model's process and opens its thread; when no
 * conversation comes back, it only logs a warning and opens nothing.
 */
package app.process3

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.messaging.usecase.ConversationUseCase

suspend fun openProcessConversationCoroutine(
    node: ProcessFormHistoryViewModel,
    context: Context,
) {
    val conversationModel =
        node.processApi.getOrCreateProcessConversation(context, node.processUUID)
    if (conversationModel != null) {
        // Only the thread id of the returned model is passed on; every other argument is null or
        // false.
        ConversationUseCase.openConversation(
            context, conversationModel.threadId, null, null, null, null, null, null, false
        )
    } else {
        STWLoggerHelper.LOGGER.w(
            Pair.create("ProcessFormHistoryViewModel", "openProcessConversation"),
            "MY_BUSINESS",
            "Cannot create new Thread "
        )
    }
}
