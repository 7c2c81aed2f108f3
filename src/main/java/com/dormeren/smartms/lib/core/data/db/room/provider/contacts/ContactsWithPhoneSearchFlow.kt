/*
 * Exposes a flow of ContactRecord lists as a flow of STWSingleContact lists: every collect wraps
 * the caller's collector in a ContactsWithPhoneSearchCollector, which converts each emitted list
 * using the stored Context.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.contacts

import entity.ContactRecord
import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ContactsWithPhoneSearchFlow(private val flowData: Flow<List<ContactRecord>?>, private val context: Context) : Flow<List<STWSingleContact>?> {
    override suspend fun collect(collector: FlowCollector<List<STWSingleContact>?>) {
        flowData.collect(ContactsWithPhoneSearchCollector(collector, context))
    }
}
