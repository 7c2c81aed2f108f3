/*
 * Cold paging flow: collecting it collects upstream through MessagesByConversationIdMapCollector1,
 * so each page is rewritten before it reaches the collector.
 */
package com.dormeren.smartms.messaging.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.paging.PagingData

class MessagesByConversationIdFlow1(private val upstream: Flow<PagingData<*>>) :
    Flow<PagingData<*>> {

    override suspend fun collect(collector: FlowCollector<PagingData<*>>) {
        upstream.collect(MessagesByConversationIdMapCollector1(collector))
    }
}
