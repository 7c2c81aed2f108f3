package com.dormeren.smartms.messaging.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import z1.J0_2
import z1.f

class MessagesByConversationIdMapCollector2(
    private val `$this_unsafeFlow`: FlowCollector<J0_2>
) : FlowCollector<J0_2> {
    /**
     * Maps each received item and forwards it downstream.
     */
    override suspend fun emit(value: J0_2) {

        // Each message is replaced by a copy, so downstream holds instances distinct from the
        // upstream ones.
        val result = value
            .f {
                it.map { message ->
                    message.copy()
                }
            }
        `$this_unsafeFlow`.emit(result)
    }
}
