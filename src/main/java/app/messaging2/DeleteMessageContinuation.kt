package app.messaging2

import android.content.Context
import app.di.PreferenceStore
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import com.dormeren.smartms.lib.core.data.db.room.dao.getMessageById
import database.DatabaseProvider

/**
 * Deletes the message for everyone (MessagingManager.deleteMessageForEveryOne) once the server
 * setting allows it and the message is found.
 */
suspend fun deleteMessageForEveryOne(context: Context, messageId: Int): ApiResult<Boolean> = MessagingManager.run {
        // Deletion is refused unless the preference is set; a missing preference counts as false.
        if (!PreferenceStore.getPreferences(context).getBoolean("AllowEveryoneMessageDeletion", false)) {
            return@run ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, " feature not allowed !", null))
        }
        // An unknown message id yields an error result instead of throwing; a found message is
        // passed to deleteMessageForEveryOne.
        DatabaseProvider.DatabaseHolder.getDatabase(context).messageDao().getMessageById(messageId)?.let { message ->
            deleteMessageForEveryOne(context, message)
        } ?: ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.DELETE_MESSAGE_FAILED, "The message you attempt to delete is not found", null))
    }
