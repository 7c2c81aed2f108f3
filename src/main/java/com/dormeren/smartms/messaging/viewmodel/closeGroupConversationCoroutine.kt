/*
 * Runs one suspend flow: a network check gates a single STWMessagesApi.closeGroupConversation call
 * for the current conversation's thread id. The returned ApiResult then picks between stopping the
 * current calls and posting the effect built by closeGroupConversationErrorEffect.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi

/**
 * Closes the current group conversation when the network is available,
 * then stops the current calls or reports an error effect.
 */
suspend fun BaseMessagingViewModel.closeGroupConversationCoroutine(
) {
    // Without network the function returns silently, with no request, no log and no error effect.
    if (!isNetworkAvailable(MainApplication.context))
        return

    // The thread id is converted with toInt before the call; result stays null when there is no
    // conversation or no thread id, and then neither branch below runs.
    val result = getConversation()?.threadId?.let {
        STWMessagesApi.closeGroupConversation(
            MainApplication.context, it.toInt()
        )
    }
    if (result is ApiResult.Success<*>) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("BaseMessagingViewModel", "closeGroupConversation"),
            "MESSAGE", "result.data = ${result.data}"
        )
        stopCurrentCalls(MainApplication.context)
    } else if (result != null) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("BaseMessagingViewModel", "closeGroupConversation"),
            "MESSAGE", "result = " + (result as ApiResult.Error<Boolean>).error?.message
        )
        // Only a non-null, non-success result reaches here, so the error effect is posted only
        // after a request was made.
        setConversationRecipientListUIEffect { closeGroupConversationErrorEffect() }
    }
}


/**
 * The error effect carries the generic error_message string resource.
 */
fun BaseMessagingViewModel.closeGroupConversationErrorEffect(
) = MessagingUIEffect.ConversationRecipientListUIEffect.CloseGroupConversationError(R.string.error_message)
