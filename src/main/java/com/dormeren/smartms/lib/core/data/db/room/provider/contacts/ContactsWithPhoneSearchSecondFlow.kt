/*
 * Turns a flow of ContactRecordSecond lists into a flow of STWSingleContact lists; every collect
 * routes the source through a new ContactsWithPhoneSearchSecondCollector built from the caller's
 * collector and the stored Context.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.contacts

import entity.ContactRecordSecond
import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ContactsWithPhoneSearchSecondFlow(private val flowData: Flow<List<ContactRecordSecond>?>, private val context: Context) : Flow<List<STWSingleContact>?> {
    override suspend fun collect(collector: FlowCollector<List<STWSingleContact>?>) {
        flowData.collect(ContactsWithPhoneSearchSecondCollector(collector, context))
    }
}
