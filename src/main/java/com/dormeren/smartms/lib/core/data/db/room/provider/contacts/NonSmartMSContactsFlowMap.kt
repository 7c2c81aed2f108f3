/*
 * Turns each nullable ContactRecord list from the upstream flow into an STWContact list in the
 * same order, passing null through unchanged. No work happens until collect is called.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.contacts

import contactrecords.ContactRecord
import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Flow of the upstream contact record lists converted to [STWContact] lists. */
class NonSmartMSContactsFlowMap(
    private val upstream: Flow<List<ContactRecord>?>,
    private val context: Context,
) : Flow<List<STWContact>?> {

    override suspend fun collect(collector: FlowCollector<List<STWContact>?>) {
        // Each call starts its own upstream collection, wrapped in a fresh converting collector.
        upstream.collect(NonSmartMSContactsCollector(collector, context))
    }
}
