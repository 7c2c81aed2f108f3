package com.dormeren.smartms.lib.core.api_ktx.messages

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import z1.J0_2

internal class SearchConversationsByTypeFlow(
    private val upstream: Flow<Any?>
) : Flow<J0_2> {

    /**
     * Upstream elements that are not J0_2 end collection with a ClassCastException.
     */
    override suspend fun collect(collector: FlowCollector<J0_2>) {
        upstream.collect(SearchConversationsByTypeCollector(collector))
    }
}
