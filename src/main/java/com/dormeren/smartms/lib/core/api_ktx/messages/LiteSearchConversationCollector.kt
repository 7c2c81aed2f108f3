package com.dormeren.smartms.lib.core.api_ktx.messages

import kotlinx.coroutines.flow.FlowCollector
import androidx.paging.map
import androidx.paging.PagingData

/**
 * Values are cast to PagingData and mapped through C_2.f with ConversationFromWMapper.
 */
internal class LiteSearchConversationCollector<T>(
    private val downstream: FlowCollector<PagingData<*>>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        downstream.emit((value as PagingData<Any>).map(ConversationFromWMapper(null) as suspend (Any) -> Any))
    }
}
