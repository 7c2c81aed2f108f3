package com.dormeren.smartms.lib.core.api_ktx.messages

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.paging.PagingData

internal class SearchConversationsByTypeFlow(
    private val upstream: Flow<Any?>
) : Flow<PagingData<*>> {

    /**
     * Upstream elements that are not PagingData end collection with a ClassCastException.
     */
    override suspend fun collect(collector: FlowCollector<PagingData<*>>) {
        upstream.collect(SearchConversationsByTypeCollector(collector))
    }
}
