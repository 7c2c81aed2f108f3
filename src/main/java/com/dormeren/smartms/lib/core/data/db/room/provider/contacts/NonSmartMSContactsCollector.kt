package com.dormeren.smartms.lib.core.data.db.room.provider.contacts

import contactrecords.ContactRecord
import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import contactmappers.contactRecordToStwContact
import kotlinx.coroutines.flow.FlowCollector

/** Converts each emitted list of contact records to [STWContact]s and forwards it; a null list is forwarded as null. */
class NonSmartMSContactsCollector<T>(
    private val downstream: FlowCollector<List<STWContact>?>,
    private val context: Context,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // The cast checks nothing at runtime because of erasure, so each element is only typed as
        // ContactRecord when the mapper reads it. A null list skips mapping.
        @Suppress("UNCHECKED_CAST")
        val contacts = (value as List<ContactRecord>?)
            ?.map { it.contactRecordToStwContact(context) }
        // An empty list maps to an empty list, and null is passed on as null, so downstream can
        // tell the two apart.
        downstream.emit(contacts)
    }
}
