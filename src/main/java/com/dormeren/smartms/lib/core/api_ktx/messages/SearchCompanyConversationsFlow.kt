/*
 * Adapts an untyped upstream into a PagingData flow whose collect wraps each collector in a
 * SearchCompanyConversationsCollector, which maps page items.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.paging.PagingData

internal class SearchCompanyConversationsFlow(
    private val upstream: Flow<Any?>
) : Flow<PagingData<*>> {

    override suspend fun collect(collector: FlowCollector<PagingData<*>>) {
        upstream.collect(SearchCompanyConversationsCollector(collector))
    }
}
