/*
 * Presents a Flow of ThreadApiHolder paging data as a Flow of STWConversation paging data.
 * Collecting it collects upstream through a SearchExternalConversationsMapCollector that wraps the
 * caller's collector.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages

import androidx.paging.PagingData
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import app.data.entity.ThreadApiHolder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SearchExternalConversationsMapFlow(
    val upstream: Flow<PagingData<ThreadApiHolder>>
) : Flow<PagingData<STWConversation>> {
    /**
     * Nothing runs until collect is called, and each call starts a separate collection of
     * upstream.
     */
    override suspend fun collect(collector: FlowCollector<PagingData<STWConversation>>) =
        upstream.collect(
            SearchExternalConversationsMapCollector(collector)
        )
}
