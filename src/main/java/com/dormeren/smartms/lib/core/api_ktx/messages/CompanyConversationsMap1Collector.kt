package com.dormeren.smartms.lib.core.api_ktx.messages

import kotlinx.coroutines.flow.FlowCollector
import z1.ConnectionState
import z1.FlowUtils

/**
 * Collector of a map operator.
 * Flow values that get emitted by upstream get transformed and emitted to downstream.
 */
class CompanyConversationsMap1Collector<T>(private val downstream: FlowCollector<Any?>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A non-null value that is not a ConnectionState throws ClassCastException here, but null
        // passes the cast. A new lambda is built for every value.
        downstream.emit(FlowUtils.transform(value as ConnectionState?, ConversationMapLambda(null)))
    }
}
