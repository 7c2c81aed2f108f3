/*
 * Exposes a flow of ContactRecordSecond lists as STWContact lists by collecting the source through
 * CompanyContactsCollector3 with the held Context.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.contacts

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import entity.ContactRecordSecond
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CompanyContactsFlow3(
    private val flow: Flow<List<ContactRecordSecond>?>,
    private val context: Context
) : Flow<List<STWContact>?> {
    /**
     * Each collect call builds its own CompanyContactsCollector3, and the source runs only while
     * this flow is collected.
     */
    override suspend fun collect(collector: FlowCollector<List<STWContact>?>) {
        return flow.collect(
            CompanyContactsCollector3(
                collector,
                context
            )
        )
    }
}
