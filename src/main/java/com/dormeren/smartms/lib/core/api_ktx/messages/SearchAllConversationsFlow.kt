package com.dormeren.smartms.lib.core.api_ktx.messages

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import z1.J0_2

internal class SearchAllConversationsFlow(
    private val upstream: Flow<Any?>
) : Flow<J0_2> {

    /**
     * Each element flows through SearchAllConversationsCollector, so upstream must yield only J0_2
     * values.
     */
    override suspend fun collect(collector: FlowCollector<J0_2>) {
        upstream.collect(SearchAllConversationsCollector(collector))
    }
}
