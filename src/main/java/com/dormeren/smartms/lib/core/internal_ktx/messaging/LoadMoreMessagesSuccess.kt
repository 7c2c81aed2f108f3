/*
 * Reports success for a loaded page of messages; the total-count string is ignored.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging

import com.dormeren.smartms.lib.core.api_ktx.ApiResult

object LoadMoreMessagesSuccess : (String?) -> Any {
    override fun invoke(totalCount: String?) =
            ApiResult.Success(true)
}
