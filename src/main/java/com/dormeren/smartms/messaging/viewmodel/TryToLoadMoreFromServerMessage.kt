/*
 * Asks the messages API to fetch older messages of a conversation and updates the view model's
 * loading flag from the outcome. Success with non-null data clears the flag at once. The
 * no-more-messages and conversation-not-found errors clear it too. An in-progress error runs
 * ReloadConversationTask after two seconds. Any other error launches handleDownload on the main
 * dispatcher and clears the flag after three seconds.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.content.Context
import android.util.Pair
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Timer
import kotlin.concurrent.schedule

internal suspend fun tryToLoadMoreFromServerMessage(
    context: Context,
    conversation: STWConversation,
    model: MessageActivityViewModel,
    handleDownload: suspend (Context) -> Unit
) {
    when (val result =
        STWMessagesApi.loadMoreMessages(context, conversation.threadId)) {
        is ApiResult.Success -> {
            LOGGER.d(
                Pair.create(
                    "MessageActivityViewModel",
                    "tryToLoadMoreFromServerMessage"
                ),
                "MESSAGE",
                "result.data = ${result.data}"
            )
            // When data is null, the loading flag is left as it was.
            result.data?.let {
                model.loadingObservable.set(false)
            }
        }
        else -> {
            // Any result that is not Success is cast to an Error of Boolean, and a different
            // subtype would throw here.
            result as ApiResult.Error<Boolean>
            LOGGER.d(
                Pair.create("MessageActivityViewModel", "tryToLoadMoreFromServerMessage"),
                "MESSAGE",
                "error code =${result.error?.code} - error message = ${result.error?.message}"
            )
            // A null error or a null code falls through to the else branch.
            when (result.error?.code) {
                MessagingError.ErrorCode.NO_MORE_MESSAGE_TO_LOAD -> {
                    model.loadingObservable.set(false)
                }
                MessagingError.ErrorCode.CONVERSATION_NOT_FOUND -> {
                    model.loadingObservable.set(false)
                }
                MessagingError.ErrorCode.ACTION_IN_PROGRESS -> {
                    // Each call creates a new Timer with its own thread, which is cancelled
                    // after the task runs.
                    val timer = Timer()
                    timer.schedule(2000) {
                        ReloadConversationTask(model).run()
                        timer.cancel()
                    }
                }
                else -> {
                    // The timer below clears loading after three seconds whether or not this
                    // download has finished.
                    model.viewModelScope.launch(Dispatchers.Main) {
                        handleDownload(context)
                    }
                    val timer = Timer()
                    timer.schedule(3000) {
                        LoadingResetTask(model).run()
                        timer.cancel()
                    }
                }
            }
        }
    }
}
