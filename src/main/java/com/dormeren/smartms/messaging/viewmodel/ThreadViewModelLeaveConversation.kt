/*
 * Asks the messaging API to leave a group conversation, using the application context, and logs
 * the outcome. The callback runs only on success.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi

suspend fun leaveConversation(threadId: Int, callback: () -> Unit) {
    // Leave the group conversation
    when (val result = STWMessagesApi.leaveGroupConversation(MainApplication.context, threadId)) {
        is ApiResult.Error -> {
            // On failure the callback is skipped, so the caller learns nothing beyond this log
            // entry.
            STWLoggerHelper.LOGGER.e(
                Pair.create("ThreadViewModel", "onLeaveConversation"),
                "MESSAGE",
                "Error: ${result.error?.message}"
            )
        }

        is ApiResult.Success -> {
            STWLoggerHelper.LOGGER.i(
                Pair.create("ThreadViewModel", "onLeaveConversation"),
                "MESSAGE",
                "Conversation leaved with success"
            )
            // Runs in the caller's coroutine context, after the success log.
            callback()
        }
    }
}
