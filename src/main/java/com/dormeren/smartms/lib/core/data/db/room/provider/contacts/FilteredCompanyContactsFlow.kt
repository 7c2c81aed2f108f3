/*
 * Turns a flow of LiteGroup lists into a flow of STWGroup lists by collecting the source through
 * FilterCompanyContactsCollector, one STWGroup per entity.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.contacts

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import app.data.entity.LiteGroup
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FilteredCompanyContactsFlow(private val flow: Flow<List<LiteGroup>?>) : Flow<List<STWGroup>?> {
    override suspend fun collect(collector: FlowCollector<List<STWGroup>?>) {
        return flow.collect(FilterCompanyContactsCollector(collector))
    }
}
