package com.dormeren.smartms.messaging.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import z1.J0_2

class MessagesByConversationIdFlow2(private val upstream: Flow<J0_2>) :
    Flow<J0_2> {

    override suspend fun collect(collector: FlowCollector<J0_2>) {
        // Lazy: the upstream is collected once per call to collect, with the copying collector in
        // between.
        upstream.collect(
            MessagesByConversationIdMapCollector2(
                collector
            )
        )
    }
}
