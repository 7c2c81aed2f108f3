package com.dormeren.smartms.lib.core.api_ktx.messages

import kotlinx.coroutines.flow.FlowCollector
import z1.C_2
import z1.J0_2

/**
 * Values are cast to J0_2 and mapped through C_2.f with ConversationFromWMapper.
 */
internal class LiteSearchConversationCollector<T>(
    private val downstream: FlowCollector<J0_2>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        downstream.emit(C_2.f(value as J0_2, ConversationFromWMapper(null)))
    }
}
