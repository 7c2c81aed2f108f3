/*
 * Casts each upstream value to PagingData, maps its items through a new ConversationFromWCollector
 * as pages load, and emits the result downstream.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages

import kotlinx.coroutines.flow.FlowCollector
import androidx.paging.map
import androidx.paging.PagingData

internal class SearchAllConversationsCollector<T>(
    private val downstream: FlowCollector<PagingData<*>>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        downstream.emit((value as PagingData<Any>).map(ConversationFromWCollector(null) as suspend (Any) -> Any))
    }
}
