/*
 * Exposes a flow of ContactEntity3 lists as STWContact lists by collecting the source through
 * CompanyContactsCollector4 with the held Context.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.contacts

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import entity.ContactEntity3
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CompanyContactsFlow4(
    private val flow: Flow<List<ContactEntity3>?>,
    private val context: Context
) : Flow<List<STWContact>?> {
    /**
     * Each collect call builds its own CompanyContactsCollector4, and the source runs only while
     * this flow is collected.
     */
    override suspend fun collect(collector: FlowCollector<List<STWContact>?>) {
        return flow.collect(
            CompanyContactsCollector4(
                collector,
                context
            )
        )
    }
}
