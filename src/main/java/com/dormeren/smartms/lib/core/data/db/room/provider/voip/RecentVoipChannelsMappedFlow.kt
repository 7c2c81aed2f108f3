/*
 * Lazy mapping flow: collecting it subscribes to upstream and sends every emission through
 * RecentVoipChannelsMappedCollector before it reaches the given collector.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.voip

import entity.ContactGroupEntity

import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RecentVoipChannelsMappedFlow(val upstream: Flow<List<ContactGroupEntity>?>) :
    Flow<List<STWVoipChannel?>?> {
    override suspend fun collect(collector: FlowCollector<List<STWVoipChannel?>?>) {
        upstream.collect(RecentVoipChannelsMappedCollector(collector))
    }
}
