package com.dormeren.smartms.lib.core.api_ktx.messages

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import z1.J0_2

internal class PagingConversationByGroupContactIdFlow(
    private val upstream: Flow<Any?>
) : Flow<J0_2> {

    /**
     * The upstream is typed Any? yet every element must be a J0_2, or the collector's cast fails.
     */
    override suspend fun collect(collector: FlowCollector<J0_2>) {
        upstream.collect(PagingConversationByGroupContactIdCollector(collector))
    }
}
