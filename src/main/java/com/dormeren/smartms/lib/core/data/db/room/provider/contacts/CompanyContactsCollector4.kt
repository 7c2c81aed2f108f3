/*
 * Converts each emitted list of ContactEntity3 into STWContact objects, using the held Context,
 * and passes it downstream.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.contacts

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import entity.ContactEntity3
import kotlinx.coroutines.flow.FlowCollector
import mapper.toSTWContact

class CompanyContactsCollector4<T>(
    private val downstream: FlowCollector<List<STWContact>?>,
    private val context: Context
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A null list is forwarded as null, not as an empty list, and element order is kept.
        return downstream.emit((value as List<ContactEntity3>?)?.map {
            it.toSTWContact(context)
        })
    }
}
