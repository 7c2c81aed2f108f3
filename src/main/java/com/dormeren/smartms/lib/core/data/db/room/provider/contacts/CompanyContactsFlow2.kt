/*
 * Wraps a flow of STWContact lists so that collecting it routes every upstream emission through a
 * CompanyContactsCollector2 built with the caller's collector and the held Context.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.contacts

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CompanyContactsFlow2(
    private val flow: Flow<List<STWContact>?>,
    private val context: Context
) : Flow<List<STWContact>?> {
    /**
     * Each collect call builds its own collector, and the source runs only while this flow is
     * collected.
     */
    override suspend fun collect(collector: FlowCollector<List<STWContact>?>) {
        return flow.collect(
            CompanyContactsCollector2(
                collector,
                context
            )
        )
    }
}
