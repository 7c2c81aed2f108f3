/*
 * Forwards each PagingData of directory contacts to the CallManager's directoryContactsAdapter;
 * while that adapter is null, the data is dropped.
 */
package app.contacts7

import androidx.paging.PagingData

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory

class DirectoryContactsCollector(private val fragment: CallManager) : suspend (PagingData<STWContactDirectory>) -> Unit {
    override suspend fun invoke(value: PagingData<STWContactDirectory>) {
        val pagingDataAdapter = fragment.directoryContactsAdapter
        pagingDataAdapter?.submitData(value)
    }
}
