/*
 * Wraps a flow of ContactRecord lists so collectors receive STWContact lists, converting each
 * emission through ContactRecordMapCollector.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.contacts

import ac.ContactRecord
import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ContactRecordFlow(
    private val source: Flow<List<ContactRecord>?>,context: Context)
    : Flow<List<STWContact>?> {
    var context: Context

    init {
        this.context = context
    }
    /**
     * Each collect subscribes to source afresh with the context held at that moment, because
     * context is reassignable.
     */
    override suspend fun collect(collector: FlowCollector<List<STWContact>?>) {
        source.collect(ContactRecordMapCollector(collector,context))
    }
}
