/*
 * Builds a paged flow of directory contacts for a query, using pages of 50 from
 * DirectoryContactsSource, cached in the view model's scope. It then publishes to mLiveDataToShare
 * the first PagingData that arrives while cellular calling or calling out is allowed.
 */
package app.contacts5

import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

class FavoriteDirectoryContactsLoader(val query: String, val viewModel: ContactSelectViewModel) {

    suspend fun load() {
        val flow = Pager(PagingConfig(pageSize = 50)) { DirectoryContactsSource(query) }.flow
        val pagingDirectoryContacts = flow.cachedIn(scope = viewModel.viewModelScope)

        // Waits for the first page emitted while calling is allowed
        val pagingData = combine(
            pagingDirectoryContacts,
            viewModel.isCellularCallAllowed(),
            viewModel.isCallOutAllowed()
        ) { data, cellular, callOut -> data to (cellular || callOut) }.filter {
            // If neither permission ever turns true, first() keeps suspending and nothing is
            // published.
            it.second
        }.first().first

        viewModel.mLiveDataToShare.update { pagingData }
    }

}
