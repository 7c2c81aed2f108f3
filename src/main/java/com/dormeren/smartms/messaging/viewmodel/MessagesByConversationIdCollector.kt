package com.dormeren.smartms.messaging.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import androidx.paging.PagingData

/**
 * To collect messages by conversationId
*/

suspend fun collectMessagesByConversationId(
    model: BaseMessagingViewModel,
    result: Flow<PagingData<*>>
) {
    // Takes only the first value of the flow, then stops collecting; later emissions never reach
    // the list.
    val firstPage = result.first()
    model._messageListItems.update { firstPage }
}
