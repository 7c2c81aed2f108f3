package com.dormeren.smartms.lib.core.api_ktx.messages

import kotlinx.coroutines.flow.FlowCollector
import androidx.paging.map
import androidx.paging.PagingData

/**
 * Same shape as the other collectors, but C_2.f gets ConversationFromA0Collector; a non-PagingData value
 * throws ClassCastException.
 */
internal class PagingConversationByGroupContactIdCollector<T>(
    private val downstream: FlowCollector<PagingData<*>>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        downstream.emit((value as PagingData<Any>).map(ConversationFromA0Collector(null) as suspend (Any) -> Any))
    }
}
