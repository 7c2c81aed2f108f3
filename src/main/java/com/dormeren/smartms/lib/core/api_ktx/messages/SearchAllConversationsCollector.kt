package com.dormeren.smartms.lib.core.api_ktx.messages

import kotlinx.coroutines.flow.FlowCollector
import z1.C_2
import z1.J0_2

/**
 * The cast is unchecked against T, so a wrong upstream element fails at emit time.
 */
internal class SearchAllConversationsCollector<T>(
    private val downstream: FlowCollector<J0_2>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        downstream.emit(C_2.f(value as J0_2, ConversationFromWCollector(null)))
    }
}
