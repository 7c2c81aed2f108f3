package com.dormeren.smartms.lib.core.api_ktx.messages

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.paging.PagingData

internal class PagingConversationByGroupContactIdFlow(
    private val upstream: Flow<Any?>
) : Flow<PagingData<*>> {

    /**
     * The upstream is typed Any? yet every element must be a PagingData, or the collector's cast fails.
     */
    override suspend fun collect(collector: FlowCollector<PagingData<*>>) {
        upstream.collect(PagingConversationByGroupContactIdCollector(collector))
    }
}
