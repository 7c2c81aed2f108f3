/*
 * Builds a paged flow of company contacts for the query, cached in the view model's scope, then
 * publishes its first PagingData to companyContacts. Loading is cleared before that first snapshot
 * is awaited.
 */
package app.contacts8

import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import app.config3.PageFetcherSource
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import androidx.paging.cachedIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

class ContactStateUpdater(
    private val viewModel: PhoneContactsViewModel,
    private val query: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val contacts = Pager(
            config = PagingConfig(pageSize = 50),
            pagingSourceFactory = {
                PageFetcherSource(CompanyContactSearch(viewModel, query))
            }
        ).flow.cachedIn(viewModel.viewModelScope)
        viewModel.isLoading.update { false }
        // first() takes a single snapshot and stops collecting; the 50-item pages then load
        // through that PagingData as it is consumed.
        viewModel.companyContacts.update { contacts.first() as PagingData<STWSingleContact> }
    }
}
