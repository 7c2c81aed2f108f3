/*
 * Collector that converts every ContactRecord in each emitted list with toSingleContact, using the
 * held Context, and passes the result downstream; a null list is passed on as null and an empty
 * list stays empty.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.contacts

import entity.ContactRecord
import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import mapper.toSingleContact
import kotlinx.coroutines.flow.FlowCollector

class CompanyContactsRecordCollector(private val collector: FlowCollector<List<STWSingleContact>?>, private val context: Context) :
    FlowCollector<List<ContactRecord>?>{
    override suspend fun emit(value: List<ContactRecord>?) {
        collector.emit(value?.map { it.toSingleContact(context) })
    }
}
