/*
 * Collector adapter: each list of contact group entities emitted into it is passed downstream as a
 * list of STWVoipChannel, one item per entity, in the same order.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.voip

import entity.ContactGroupEntity

import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel

import mapper.toSTWVoipChannel

import kotlinx.coroutines.flow.FlowCollector

class AllVoipChannelsMappedCollector<T>(val downstream: FlowCollector<List<STWVoipChannel?>?>) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        if (value != null) {
            downstream.emit((value as List<ContactGroupEntity>)
                .map { it.toSTWVoipChannel() })
        } else {
            // A null emission is passed on as null, not as an empty list.
            downstream.emit(null)
        }
    }
}
