package app.messaging2

import android.content.Context
import app.di.PreferenceStore
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import database.DatabaseProvider

suspend fun deleteMessage(context: Context, messageId: Int) = MessagingManager.run {
        // Deletion is refused unless the preference is set; a missing preference counts as false.
        if (!PreferenceStore.getInstance(context).getBoolean("AllowEveryoneMessageDeletion", false)) {
            return@run ApiResult.Error(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, " feature not allowed !", null))
        }
        // An unknown message id yields an error result instead of throwing; a found message is
        // passed to sendMessage.
        DatabaseProvider.DatabaseHolder.getDatabase(context).messageDao().getMessageById(messageId)?.let { message ->
            sendMessage(context, message)
        } ?: ApiResult.Error(MessagingError(MessagingError.ErrorCode.DELETE_MESSAGE_FAILED, "The message you attempt to delete is not found", null))
    }
