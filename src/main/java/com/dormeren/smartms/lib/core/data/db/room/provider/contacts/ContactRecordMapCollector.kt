/*
 * Converts each incoming ContactRecord list into an STWContact list and forwards it to the wrapped
 * collector.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.contacts

import ac.ContactRecord
import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import e.convertRecordToContact
import kotlinx.coroutines.flow.FlowCollector

internal class ContactRecordMapCollector(
    private val collector: FlowCollector<List<STWContact>?>,context: Context
) : FlowCollector<List<ContactRecord>?> {
    var context: Context

    init {
        this.context = context
    }
    override suspend fun emit(value: List<ContactRecord>?) {
        // A null list is forwarded as null without conversion; otherwise each record is converted
        // in order before a single emit.
        value?.map { convertRecordToContact(it,context) }.also { collector.emit(it) }
    }
}
