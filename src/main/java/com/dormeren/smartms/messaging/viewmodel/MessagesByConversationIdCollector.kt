package com.dormeren.smartms.messaging.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import androidx.paging.PagingData

/**
 * To collect messages by conversationId
*/

suspend fun collectMessagesByConversationId(
    model: BaseMessagingViewModel,
    result: Flow<PagingData<*>>
) {
    // Collects every value of the flow, so later emissions also reach
    // the list.
    result.collectLatest { page ->
        model._messageListItems.update { page }
    }
}
