/*
 * Casts each upstream value to PagingData and emits a copy with its items mapped through a
 * ConversationFromWLoader created per value.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages

import kotlinx.coroutines.flow.FlowCollector
import androidx.paging.map
import androidx.paging.PagingData

internal class SearchConversationsByTypeCollector<T>(
    private val downstream: FlowCollector<PagingData<*>>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        downstream.emit((value as PagingData<Any>).map(ConversationFromWLoader(null) as suspend (Any) -> Any))
    }
}
