/*
 * Stamps the search adapter with the current query and then feeds it a new page stream. submitData
 * suspends until this PagingData is replaced or the collecting coroutine ends.
 */
package contact

import androidx.paging.PagingData
import app.contacts5.ContactUiModel

class PagingDataCollector(private val fragment: ContactFragment) {

    suspend fun collect(pagingData: PagingData<ContactUiModel>) {
        fragment.searchAdapter?.searchContent =
            fragment.viewModel.query.value
        fragment.searchAdapter?.submitData(pagingData)
    }
}
