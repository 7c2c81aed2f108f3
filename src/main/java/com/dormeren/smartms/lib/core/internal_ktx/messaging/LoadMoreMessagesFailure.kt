package com.dormeren.smartms.lib.core.internal_ktx.messaging

import app.messaging2.MessagingManager
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError

class LoadMoreMessagesFailure (
        private val conversationId: Int?
) : () -> Any {
    override fun invoke(): Any {
        // The pending-load entry for this conversation is dropped before the error is returned.
        // The id may be null.
        // Frees the load guard loadMoreMessages set, as a completed sync would.
        conversationId?.let { MessagingManager.syncingConversationIds.remove(it) }
        return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.UNKNOWN_ERROR, "An error occurred, try again later.", null))
    }
}
