/*
 * Flow wrapper that maps lazily: nothing runs until collect, which subscribes to upstream and
 * routes each emission through AllVoipChannelsMappedCollector to the caller's collector.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.voip

import entity.ContactGroupEntity

import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AllVoipChannelsMappedFlow(val upstream: Flow<List<ContactGroupEntity>?>) :
    Flow<List<STWVoipChannel?>?> {
    override suspend fun collect(collector: FlowCollector<List<STWVoipChannel?>?>) {
        upstream.collect(AllVoipChannelsMappedCollector(collector))
    }
}
