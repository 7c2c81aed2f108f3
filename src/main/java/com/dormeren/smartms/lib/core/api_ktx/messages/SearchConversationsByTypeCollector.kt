package com.dormeren.smartms.lib.core.api_ktx.messages

import kotlinx.coroutines.flow.FlowCollector
import z1.C_2
import z1.J0_2

/**
 * Downstream receives what C_2.f returns, not the upstream value itself.
 */
internal class SearchConversationsByTypeCollector<T>(
    private val downstream: FlowCollector<J0_2>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        downstream.emit(C_2.f(value as J0_2, ConversationFromWLoader(null)))
    }
}
