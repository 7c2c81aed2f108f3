/*
 * Logs the request, then runs markConversationRead on the IO dispatcher. The caller stays
 * suspended until that finishes, and `listener` is passed through unchanged.
 */
package app.messaging2

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.OperationListener
import com.dormeren.smartms.lib.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun markConversationAsRead(context: Context, conversationId: Int, listener: OperationListener<*>?) {
    Logger.i(
        Pair.create("MessagingRepository", "markConversationAsRead"),
        "MESSAGING",
        "mark thread with id $conversationId as read"
    )

    withContext(Dispatchers.IO) {
        markConversationRead(context, conversationId, listener)
    }
}
