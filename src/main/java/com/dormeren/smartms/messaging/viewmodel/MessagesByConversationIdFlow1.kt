package com.dormeren.smartms.messaging.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import z1.J0_2

class MessagesByConversationIdFlow1(private val upstream: Flow<J0_2>) :
    Flow<J0_2> {

    override suspend fun collect(collector: FlowCollector<J0_2>) {
        // Wraps each collector so the upstream items are transformed before reaching it; nothing
        // runs until collected.
        upstream.collect(MessagesByConversationIdMapCollector1(collector))
    }
}
