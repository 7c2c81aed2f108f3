package app.messaging2

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CompletionCallback
import com.dormeren.smartms.lib.core.data.db.room.dao.getMessageById
import database.DatabaseProvider.DatabaseHolder

/**
 * Loads the message with the given id and passes it with the callback to [MessagingRepository2].
 *
 * @see MessagingRepository2
 * @see CompletionCallback
 */
internal suspend fun completeConversation(
  context2: Context,
  id: Int?,
  callback: CompletionCallback,
) {
  // The lookup runs on the calling coroutine with a possibly null id. Whatever it returns, found
  // or not, is passed on unchecked.
  val message = DatabaseHolder.getInstance(context2).messageDao().getMessageById(id)
  // The callback is handed on rather than called here, so its completion depends on
  // deleteMessageWithCallback.
  MessagingRepository2.requestDeleteMessage(context2, message, callback)
}
