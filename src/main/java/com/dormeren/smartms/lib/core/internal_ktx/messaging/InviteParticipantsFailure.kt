/*
 * Supplies the result for a failed invitation: an ApiResult.Error that wraps an UNKNOWN_ERROR
 * MessagingError with a generic retry message and no cause.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging

import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError

private object InviteParticipantsFailure : () -> ApiResult<Boolean> {
    override fun invoke(): ApiResult<Boolean> =
        ApiResult.Error(
            MessagingError(
                MessagingError.ErrorCode.UNKNOWN_ERROR,
                "An error occurred, try again later.",
                null
            )
        )

}
