package com.dormeren.smartms.lib.core.api_ktx.messages

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Map operator in a chain of flow operators.
 * Flow values that are emitted by upstream in the chain get transformed here and emitted to downstream.
 *
 * @property upstream The flow whose values get mapped.
 */
class MessagesByThreadIdMap1(private val upstream: Flow<Any?>) : Flow<Any?> {
    /**
     * Each call to collect wraps the given collector in a new collector, so separate collections
     * of this flow share no state.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(MessagesByThreadIdMap1Collector(collector))
    }
}
