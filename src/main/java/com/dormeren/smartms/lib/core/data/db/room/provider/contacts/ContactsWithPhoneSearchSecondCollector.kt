/*
 * Collector that maps each ContactRecordSecond in an emitted list to an STWSingleContact via
 * toSingleContact with the held Context and emits the new list downstream; a null list is emitted
 * as null, an empty one as empty.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.contacts

import entity.ContactRecordSecond
import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import mapper.toSingleContact
import kotlinx.coroutines.flow.FlowCollector

class ContactsWithPhoneSearchSecondCollector(private val collector: FlowCollector<List<STWSingleContact>?>, private val context: Context) :
    FlowCollector<List<ContactRecordSecond>?>{
    override suspend fun emit(value: List<ContactRecordSecond>?) {
        collector.emit(value?.map { it.toSingleContact(context) })
    }
}
