/*
 * Builds a paged flow of directory contacts for the query and caches it in the view model's scope.
 * It then publishes to directoryContacts the first snapshot that the call permission gate lets
 * through.
 */
package app.contacts8

import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import app.config3.PageFetcherSource
import androidx.paging.cachedIn
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.update

class ContactsFetcher(
    private val viewModel: PhoneContactsViewModel,
    private val query: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val contacts = Pager(
            config = PagingConfig(pageSize = 50),
            pagingSourceFactory = {
                PageFetcherSource(DirectoryContactsLoader(query))
            }
        ).flow.cachedIn(viewModel.viewModelScope)
        // first() suspends until the gate forwards a snapshot, so while calling is disallowed this
        // waits and directoryContacts keeps its previous value.
        val pagingData = flow<Any?> {
            contacts.collect(CallAllowedFilter(this, viewModel, 0))
        }.first() as PagingData<STWSingleContact>
        viewModel.directoryContacts.update { pagingData }
    }
}
