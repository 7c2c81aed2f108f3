/*
 * Adapts a flow of ContactRecordSecond lists into STWContact lists by routing each emission
 * through ContactRecordSecondMapCollector.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.contacts

import ac.ContactRecordSecond
import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ContactRecordSecondFlow(
    private val source: Flow<List<ContactRecordSecond>?>,context: Context)
    : Flow<List<STWContact>?> {
    var context: Context

    init {
        this.context = context
    }
    /**
     * Collection is cold: each collect re-collects source, and a fresh wrapper is built per call
     * with the current context.
     */
    override suspend fun collect(collector: FlowCollector<List<STWContact>?>) {
        source.collect(ContactRecordSecondMapCollector(collector,context))
    }
}
