/*
 * FlowCollector that turns each PagingData of ThreadApiHolder items into PagingData of
 * STWConversation items and emits it to the wrapped downstream collector.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages

import androidx.paging.PagingData
import androidx.paging.map
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import app.data.entity.ThreadApiHolder
import kotlinx.coroutines.flow.FlowCollector

class SearchExternalConversationsMapCollector(
    val downstream: FlowCollector<PagingData<STWConversation>>
) : FlowCollector<PagingData<ThreadApiHolder>> {

    override suspend fun emit(value: PagingData<ThreadApiHolder>) {
        // PagingData.map applies ConversationMapLambda to each item as pages are consumed. A new
        // mapper instance is created for every PagingData that is emitted.
        downstream.emit(value.map(ConversationMapLambda()))
    }

}
