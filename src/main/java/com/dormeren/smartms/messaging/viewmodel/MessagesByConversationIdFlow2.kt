/*
 * Cold paging flow that sends each upstream page through MessagesByConversationIdMapCollector2
 * before the caller's collector sees it.
 */
package com.dormeren.smartms.messaging.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.paging.PagingData

class MessagesByConversationIdFlow2(private val upstream: Flow<PagingData<*>>) :
    Flow<PagingData<*>> {

    override suspend fun collect(collector: FlowCollector<PagingData<*>>) {
        // Each collect call builds a new map collector around that call's own collector.
        upstream.collect(
            MessagesByConversationIdMapCollector2(
                collector
            )
        )
    }
}
