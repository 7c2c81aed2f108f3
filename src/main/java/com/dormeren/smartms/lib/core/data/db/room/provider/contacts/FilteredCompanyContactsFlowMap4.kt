/*
 * Turns each nullable ContactEntity3 list from the upstream flow into an STWContact list in the
 * same order, passing null through unchanged. No work happens until collect is called.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.contacts

import contactrecords.ContactEntity3
import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Flow of the upstream contact record lists converted to [STWContact] lists. */
class FilteredCompanyContactsFlowMap4(
    private val upstream: Flow<List<ContactEntity3>?>,
    private val context: Context,
) : Flow<List<STWContact>?> {

    override suspend fun collect(collector: FlowCollector<List<STWContact>?>) {
        // Each call starts its own upstream collection, wrapped in a fresh converting collector
        // that holds the context.
        upstream.collect(FilteredCompanyContactsCollector4(collector, context))
    }
}
