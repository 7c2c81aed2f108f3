package com.dormeren.smartms.lib.core.api_ktx.messages

import kotlinx.coroutines.flow.FlowCollector
import androidx.paging.map
import androidx.paging.PagingData

/**
 * Each upstream value is cast to PagingData and passed through C_2.f with ConversationLoadLambda before
 * reaching downstream.
 */
internal class MessagesByTypeInConversationCollector<T>(
    private val downstream: FlowCollector<PagingData<*>>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        downstream.emit((value as PagingData<Any>).map(ConversationLoadLambda(null) as suspend (Any) -> Any))
    }
}
