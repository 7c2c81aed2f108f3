/*
 * Exposes a flow of ContactEntity2 lists as STWContact lists by collecting the source through
 * CompanyContactsCollector5 with the held Context.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.contacts

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import entity.ContactEntity2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CompanyContactsFlow5(
    private val flow: Flow<List<ContactEntity2>?>,
    private val context: Context
) : Flow<List<STWContact>?> {
    /**
     * Each collect call builds its own CompanyContactsCollector5, and the source runs only while
     * this flow is collected.
     */
    override suspend fun collect(collector: FlowCollector<List<STWContact>?>) {
        return flow.collect(
            CompanyContactsCollector5(
                collector,
                context
            )
        )
    }
}
