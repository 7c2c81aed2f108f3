/*
 * Logs the message ids, then runs MarkMessagesAsReadTask directly with `run()` on the IO
 * dispatcher. The caller resumes only after the task returns.
 */
package app.messaging2

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.OperationListener
import com.dormeren.smartms.lib.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun markMessagesAsRead(context: Context,messageIds: List<Int>, listener: OperationListener<*>?) {
    Logger.d(Pair.create("MessagingRepository", "markMessageAsRead"), "MESSAGING", "mark messages with id $messageIds as read")

    withContext(Dispatchers.IO) {
        MarkMessagesAsReadTask(context,messageIds, listener).run()
    }
}
