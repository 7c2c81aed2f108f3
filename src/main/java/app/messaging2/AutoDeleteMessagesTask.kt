/*
 * Runs one auto-deletion pass: it raises the shared in-progress flag on
 * AutoDeletionPositiveListener, has it remove messages older than delayMillis, logs the cost and,
 * only if something was deleted, dispatches a ConversationsUpdated event.
 */
package app.messaging2

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.messages.events.ConversationsUpdated
import com.dormeren.smartms.lib.logger.Logger

internal class AutoDeleteMessagesTask internal constructor(private val context: Context, private val delayMillis: Long) {
    suspend fun run() {
        AutoDeletionPositiveListener.autoDeletionInProgress = true
        var start = System.currentTimeMillis()
        val deleted: Boolean = AutoDeletionPositiveListener.removeMessageBeforeDate(delayMillis, context)
        // The measured time covers only the removeMessageBeforeDate call, not the event dispatch
        // below.
        var cstSipStackTime = System.currentTimeMillis() - start
        Logger.d(Pair.create("MessagingManagerKt", "handleMessageAutoDeletion"), "MESSAGE", "Local Message DB delete cost time : $cstSipStackTime ms -- result = $deleted")
        if (deleted) {
            val conversationsUpdated = ConversationsUpdated("message.auto.deletion.task.completed")
            AutoDeletionPositiveListener.dispatch(conversationsUpdated)
        }
    }
}
