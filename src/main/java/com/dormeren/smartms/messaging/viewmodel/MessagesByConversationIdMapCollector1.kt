package com.dormeren.smartms.messaging.viewmodel

import Fn.G_2
import kotlinx.coroutines.flow.FlowCollector
import z1.J0_2

class MessagesByConversationIdMapCollector1(
    private val `$this_unsafeFlow`: FlowCollector<J0_2>)
    : FlowCollector<J0_2> {
    /**
     * Maps each received item and forwards it downstream.
     */
    override suspend fun emit(value: J0_2) {
        // Every message in the received item is rebuilt with its status set to READ; b passes
        // through unchanged.
        val result = J0_2(G_2(value.a, {
            it.copy(messageStatus = STWMessageStatus.READ)
        }, 4), value.b)
        `$this_unsafeFlow`.emit(result)
    }
}
