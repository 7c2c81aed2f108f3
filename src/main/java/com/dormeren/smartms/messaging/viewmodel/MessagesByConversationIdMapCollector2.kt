/*
 * Passes each incoming PagingData through f with a lambda that replaces each element with its
 * copy, then emits the result downstream.
 */
package com.dormeren.smartms.messaging.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import androidx.paging.PagingData
import z1.f

class MessagesByConversationIdMapCollector2(
    private val `$this_unsafeFlow`: FlowCollector<PagingData<*>>
) : FlowCollector<PagingData<*>> {
    /**
     * Maps each received item and forwards it downstream.
     */
    override suspend fun emit(value: PagingData<*>) {

        val result = value
            .f {
                // copy() with no arguments keeps every field value but gives new instances, so
                // downstream holds objects apart from the input.
                it.map { message ->
                    message.copy()
                }
            }
        `$this_unsafeFlow`.emit(result)
    }
}
