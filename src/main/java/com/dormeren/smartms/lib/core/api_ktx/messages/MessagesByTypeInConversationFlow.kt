package com.dormeren.smartms.lib.core.api_ktx.messages

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import z1.J0_2

internal class MessagesByTypeInConversationFlow(
    private val upstream: Flow<Any?>
) : Flow<J0_2> {

    /**
     * Nothing is buffered here; each collect starts a fresh upstream collection and forwards
     * values one at a time.
     */
    override suspend fun collect(collector: FlowCollector<J0_2>) {
        upstream.collect(MessagesByTypeInConversationCollector(collector))
    }
}
