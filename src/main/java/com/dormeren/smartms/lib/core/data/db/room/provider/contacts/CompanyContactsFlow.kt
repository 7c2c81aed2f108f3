/*
 * Adapts a flow of LiteGroup lists into a flow of STWGroup lists; each collect subscribes to the
 * source through a new CompanyContactsCollector wrapping the caller's collector.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.contacts

import app.data.entity.LiteGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CompanyContactsFlow(private val flowData: Flow<List<LiteGroup>?>) : Flow<List<STWGroup>?> {
    override suspend fun collect(collector: FlowCollector<List<STWGroup>?>) {
        flowData.collect(CompanyContactsCollector(collector))
    }
}
