package com.dormeren.smartms.messaging.viewmodel

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch

/**
 * Suspends until the delete callback fires; returns that callback's success flag.
 */
internal suspend fun ThreadViewModel.deleteConversationsWithCallback(
    context: Context,
    ids: List<Int>
) =
    suspendCoroutine<Boolean> { continuation ->
        // The API call suspends, so it runs in its own coroutine and reports back through the callback
        viewModelScope.launch {
            // If viewModelScope is cancelled before the callback runs, the caller stays suspended
            // indefinitely.
            STWMessagesApi.deleteConversations(
                context,
                ids,
                DeleteConversationsCallback(continuation)
            )
        }
    }
