package com.dormeren.smartms.lib.core.api_ktx.messages

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.paging.PagingData

internal class SearchAllConversationsFlow(
    private val upstream: Flow<Any?>
) : Flow<PagingData<*>> {

    /**
     * Each element flows through SearchAllConversationsCollector, so upstream must yield only PagingData
     * values.
     */
    override suspend fun collect(collector: FlowCollector<PagingData<*>>) {
        upstream.collect(SearchAllConversationsCollector(collector))
    }
}
