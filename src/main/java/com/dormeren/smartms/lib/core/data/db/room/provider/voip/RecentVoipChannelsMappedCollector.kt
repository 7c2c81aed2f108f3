/*
 * Collector adapter that turns each emitted list of contact group entities into STWVoipChannel
 * items for the downstream collector, keeping their order.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.voip

import entity.ContactGroupEntity

import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel

import mapper.toSTWVoipChannel

import kotlinx.coroutines.flow.FlowCollector

class RecentVoipChannelsMappedCollector<T>(val downstream: FlowCollector<List<STWVoipChannel?>?>) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        if (value != null) {
            downstream.emit((value as List<ContactGroupEntity>)
                .map { it.toSTWVoipChannel() })
        } else {
            // Null from upstream stays null downstream rather than becoming an empty list.
            downstream.emit(null)
        }
    }
}
