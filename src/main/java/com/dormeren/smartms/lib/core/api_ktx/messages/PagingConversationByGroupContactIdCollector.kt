package com.dormeren.smartms.lib.core.api_ktx.messages

import kotlinx.coroutines.flow.FlowCollector
import z1.C_2
import z1.J0_2

/**
 * Same shape as the other collectors, but C_2.f gets ConversationFromA0Collector; a non-J0_2 value
 * throws ClassCastException.
 */
internal class PagingConversationByGroupContactIdCollector<T>(
    private val downstream: FlowCollector<J0_2>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        downstream.emit(C_2.f(value as J0_2, ConversationFromA0Collector(null)))
    }
}
