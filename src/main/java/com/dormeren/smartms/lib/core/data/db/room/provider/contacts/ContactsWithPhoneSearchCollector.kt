/*
 * Converts each list of ContactRecord it receives into STWSingleContact objects through
 * toSingleContact with the stored Context before emitting downstream; null lists pass through as
 * null and order is kept by map.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.contacts

import entity.ContactRecord
import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import mapper.toSingleContact
import kotlinx.coroutines.flow.FlowCollector

class ContactsWithPhoneSearchCollector(private val collector: FlowCollector<List<STWSingleContact>?>, private val context: Context) :
    FlowCollector<List<ContactRecord>?>{
    override suspend fun emit(value: List<ContactRecord>?) {
        collector.emit(value?.map { it.toSingleContact(context) })
    }
}
