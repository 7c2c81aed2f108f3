/*
 * Rebuilds each incoming PagingData with G_2 and a lambda that marks items READ, then emits the
 * rebuilt page downstream.
 */
package com.dormeren.smartms.messaging.viewmodel

import Fn.G_2
import kotlinx.coroutines.flow.FlowCollector
import androidx.paging.PagingData

class MessagesByConversationIdMapCollector1(
    private val `$this_unsafeFlow`: FlowCollector<PagingData<*>>)
    : FlowCollector<PagingData<*>> {
    /**
     * Maps each received item and forwards it downstream.
     */
    override suspend fun emit(value: PagingData<*>) {
        val result = PagingData(G_2(value.a, {
            // copy leaves the source item as it was, so only the new instance carries READ.
            it.copy(messageStatus = STWMessageStatus.READ)
        }, 4), value.b)
        // Downstream never receives the unmodified value.
        `$this_unsafeFlow`.emit(result)
    }
}
