package com.dormeren.smartms.lib.core.data.db.room.provider.contacts

import entity.GroupEntity
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each GroupEntity is wrapped in an STWGroup; null lists are forwarded unchanged.
 */
class CompanyContactsCollector(private val collector: FlowCollector<List<STWGroup>?>) : FlowCollector<List<GroupEntity>?> {
    override suspend fun emit(value: List<GroupEntity>?) {
        collector.emit(value?.map { STWGroup(it) })
    }
}
