/*
 * Returns a fixed unknown-error MessagingError result with a generic retry message when removing
 * an admin fails; takes no details.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging

import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError

object RemoveAdminFromConversationFailure : () -> Any {
    override fun invoke() =
            ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.UNKNOWN_ERROR, "An error occurred, try again later.", null))
}
