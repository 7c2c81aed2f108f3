package com.dormeren.smartms.lib.core.data.db.room.provider.contacts

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import app.data.entity.LiteGroup
import kotlinx.coroutines.flow.FlowCollector

/**
 * The unchecked type parameter is cast to a LiteGroup list; each entity becomes one STWGroup,
 * order preserved.
 */
class FilterCompanyContactsCollector<T>(
    private val downstream: FlowCollector<List<STWGroup>?>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        return downstream.emit((value as List<LiteGroup>?)?.map { STWGroup(it) })
    }
}
