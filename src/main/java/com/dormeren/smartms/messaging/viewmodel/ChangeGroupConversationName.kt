/*
 * Renames a group conversation through STWMessagesApi.changeGroupName and reports the outcome to
 * the optional callback, passing true for a Success result and false from the error branch after a
 * debug log line in either case.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi

internal suspend fun MessageActivityViewModel.changeGroupConversationName(
    context: Context,
    conversationId: Int,
    newConversationName: String,
    callback: ((Boolean) -> Unit)?
) {
    // The suspend call is awaited here, so the callback runs only after the rename request has
    // returned.
    when (val result = STWMessagesApi.changeGroupName(context, conversationId, newConversationName)) {
        is ApiResult.Success<*> -> {
            STWLoggerHelper.LOGGER.d(Pair.create("MessageActivityViewModel", "changeGroupName"), "MESSAGE", "success change of conversation name")
            callback?.invoke(true)
        }
        else -> {
            STWLoggerHelper.LOGGER.d(Pair.create("MessageActivityViewModel", "changeGroupName"), "MESSAGE", "result = ${(result as ApiResult.Error<Boolean>).error?.message}")
            callback?.invoke(false)
        }
    }
}
