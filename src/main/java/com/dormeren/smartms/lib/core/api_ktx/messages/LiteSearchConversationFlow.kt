/*
 * Adapts an untyped upstream into a PagingData flow; each collect call re-collects upstream
 * through a new LiteSearchConversationCollector.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.paging.PagingData

internal class LiteSearchConversationFlow(
    private val upstream: Flow<Any?>
) : Flow<PagingData<*>> {

    override suspend fun collect(collector: FlowCollector<PagingData<*>>) {
        upstream.collect(LiteSearchConversationCollector(collector))
    }
}
