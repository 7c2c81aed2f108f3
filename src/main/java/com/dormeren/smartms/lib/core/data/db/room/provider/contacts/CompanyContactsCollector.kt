package com.dormeren.smartms.lib.core.data.db.room.provider.contacts

import app.data.entity.LiteGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each LiteGroup is wrapped in an STWGroup; null lists are forwarded unchanged.
 */
class CompanyContactsCollector(private val collector: FlowCollector<List<STWGroup>?>) : FlowCollector<List<LiteGroup>?> {
    override suspend fun emit(value: List<LiteGroup>?) {
        collector.emit(value?.map { STWGroup(it) })
    }
}
