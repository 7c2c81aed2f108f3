/*
 * Holds top-level suspend helpers that delegate to the messaging singletons: one passes a draft
 * request to the repository, and the other runs a single auto-deletion pass, setting the shared
 * in-progress flag that MessageAutoDeletionCompletion resets to false.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.messages.builder.MessageRequest
import com.dormeren.smartms.lib.core.api_ktx.messages.events.ConversationsUpdated
import com.dormeren.smartms.lib.logger.Logger
import app.messaging2.MessagingManager
import app.messaging2.MessagingRepository2

private suspend fun handleDraftMessage(context: Context, request: MessageRequest) {
    MessagingRepository2.handleDraftMessage(context, request)
}

internal suspend fun messageAutoDeletionJob(context: Context, periodInMilliSecond: Long?) {
    // A missing period deletes nothing (handleMessageAutoDeletion never starts a job without one).
    val period = periodInMilliSecond ?: return
    // Set before the deletion starts and not cleared in this function.
    MessagingManager.autoDeletionInProgress = true
    val startTime = System.currentTimeMillis()
    // The period is handed to removeMessageBeforeDate; the timing measured around the call is only
    // logged.
    val isMessagesDeleted = MessagingManager.removeMessageBeforeDate(period, context)
    val endTime = System.currentTimeMillis()

    Logger.d(
        Pair.create("MessagingManagerKt", "handleMessageAutoDeletion"),
        "MESSAGE",
        "Local Message DB delete cost time : ${endTime - startTime} ms -- result = $isMessagesDeleted"
    )

    // Conversation listeners are notified only when the removal call reports true; a false result
    // sends no event.
    if (isMessagesDeleted)
        MessagingManager.dispatch(ConversationsUpdated("message.auto.deletion.task.completed"))

}
