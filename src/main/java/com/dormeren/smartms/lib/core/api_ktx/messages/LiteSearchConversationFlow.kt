package com.dormeren.smartms.lib.core.api_ktx.messages

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import z1.J0_2

internal class LiteSearchConversationFlow(
    private val upstream: Flow<Any?>
) : Flow<J0_2> {

    /**
     * Collection is cold: each call re-collects upstream and wraps the given collector anew.
     */
    override suspend fun collect(collector: FlowCollector<J0_2>) {
        upstream.collect(LiteSearchConversationCollector(collector))
    }
}
