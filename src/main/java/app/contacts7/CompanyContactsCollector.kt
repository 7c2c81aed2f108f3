/*
 * Forwards each PagingData of single contacts to the CallManager's companyContactsAdapter; while
 * that adapter is null, the data is dropped.
 */
package app.contacts7

import androidx.paging.PagingData

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact

class CompanyContactsCollector(private val fragment: CallManager) : suspend (PagingData<STWSingleContact>) -> Unit {
    override suspend fun invoke(value: PagingData<STWSingleContact>) {
        val pagingDataAdapter = fragment.companyContactsAdapter
        pagingDataAdapter?.submitData(value)
    }
}
