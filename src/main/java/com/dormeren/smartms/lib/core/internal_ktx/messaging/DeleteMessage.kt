/*
 * Deletes a message by id: it loads the row through the message DAO, hands it to the repository
 * for deletion, then notifies completion for that id.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging

import com.dormeren.smartms.lib.core.data.db.room.dao.getMessageById
import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CompletionCallback
import database.DatabaseProvider
import app.messaging2.MessagingRepository2

internal suspend fun deleteMessage(
    context: Context,
    messageId: Int,
    callback: CompletionCallback
) {
    // Whatever getMessageById returns is passed on unchecked; no not-found error is raised here.
    val message = DatabaseProvider.getDatabase(context).messageDao().getMessageById(messageId)
    MessagingRepository2.deleteMessage(context, message)
    // The repository deletes without a callback; the caller is told once it returns.
    MessagingRepository2.notifyCompletion(messageId, callback)
}
