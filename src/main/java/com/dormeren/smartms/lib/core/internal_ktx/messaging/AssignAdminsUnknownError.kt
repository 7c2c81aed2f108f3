/*
 * Produces a failed ApiResult holding an UNKNOWN_ERROR MessagingError with a generic retry message
 * and a null third argument, built anew on each invocation.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging

import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError

internal object AssignAdminsUnknownError : () -> ApiResult<Boolean> {
    override fun invoke(): ApiResult<Boolean> = ApiResult.Error(
        MessagingError(
            MessagingError.ErrorCode.UNKNOWN_ERROR,
            "An error occurred, try again later.",
            null
        )
    )
}
