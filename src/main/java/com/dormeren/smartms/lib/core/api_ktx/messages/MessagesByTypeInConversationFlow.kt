/*
 * Exposes an untyped upstream as a PagingData flow; each collect call routes every element through
 * a new MessagesByTypeInConversationCollector.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.paging.PagingData

internal class MessagesByTypeInConversationFlow(
    private val upstream: Flow<Any?>
) : Flow<PagingData<*>> {

    override suspend fun collect(collector: FlowCollector<PagingData<*>>) {
        upstream.collect(MessagesByTypeInConversationCollector(collector))
    }
}
