package com.dormeren.smartms.lib.core.api_ktx.messages

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import z1.J0_2

internal class SearchCompanyConversationsFlow(
    private val upstream: Flow<Any?>
) : Flow<J0_2> {

    /**
     * Cancellation and exceptions from upstream or downstream propagate through this collect
     * unchanged.
     */
    override suspend fun collect(collector: FlowCollector<J0_2>) {
        upstream.collect(SearchCompanyConversationsCollector(collector))
    }
}
