package com.dormeren.smartms.lib.core.api_ktx.messages

import kotlinx.coroutines.flow.FlowCollector
import z1.C_2
import z1.J0_2

/**
 * Pairs each J0_2 with a new ConversationFromWFetcher built from null before emitting downstream.
 */
internal class SearchCompanyConversationsCollector<T>(
    private val downstream: FlowCollector<J0_2>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        downstream.emit(C_2.f(value as J0_2, ConversationFromWFetcher(null)))
    }
}
