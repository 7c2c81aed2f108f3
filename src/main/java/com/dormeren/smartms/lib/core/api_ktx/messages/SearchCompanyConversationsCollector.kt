package com.dormeren.smartms.lib.core.api_ktx.messages

import kotlinx.coroutines.flow.FlowCollector
import androidx.paging.map
import androidx.paging.PagingData

/**
 * Pairs each PagingData with a new ConversationFromWFetcher built from null before emitting downstream.
 */
internal class SearchCompanyConversationsCollector<T>(
    private val downstream: FlowCollector<PagingData<*>>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        downstream.emit((value as PagingData<Any>).map(ConversationFromWFetcher(null) as suspend (Any) -> Any))
    }
}
