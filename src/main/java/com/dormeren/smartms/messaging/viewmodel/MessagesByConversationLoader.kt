/*
 * Loads a conversation's paged messages and publishes them to the view model. Each PagingData is
 * filtered by MessageContentFilter, wrapped by MessageListItemMapper and given separators by
 * SeparatorItemBuilder. The result is cached in viewModelScope so paging state outlives a single
 * collector.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.content.Context
import androidx.lifecycle.viewModelScope
import androidx.paging.cachedIn
import androidx.paging.filter
import androidx.paging.insertSeparators
import androidx.paging.map
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map

internal class MessagesByConversationLoader(
    private val context: Context,
    private val conversation: STWConversation,
    private val messagePosition: Int?,
    private val viewModel: BaseMessagingViewModel
) {
    suspend operator fun invoke() {
        // threadId must be non-null here or the call throws; messagePosition is passed through
        // unchanged.
        val result = STWMessagesApi.getMessagesByThreadId(context, conversation.threadId!!, messagePosition)
            .map { pagingData -> pagingData.filter { message -> MessageContentFilter()(message) } }
            .map { pagingData -> pagingData.map { message -> MessageListItemMapper()(message) } }
            .map { pagingData ->
                pagingData.insertSeparators { curr, prev ->
                    SeparatorItemBuilder(viewModel, conversation, context)(curr, prev)
                }
            }
            .cachedIn(viewModel.viewModelScope)
        // collectLatest drops work on an older PagingData when a newer one arrives, and each one
        // replaces the value the UI observes.
        result.collectLatest { pagingData -> viewModel._messageListItems.value = pagingData }
    }
}
