/*
 * Runs a paged search for a phone number. The Pager uses 50-item pages and no initial key, and it
 * is cached in the view model's scope.
 */
package app.contacts5

import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

internal suspend fun contactSearch (phoneNumber: String?, viewModel: ContactPagingViewModel) {
    val result = Pager(
            PagingConfig(pageSize = 50),
            null,
            TextValueViewModel(phoneNumber, 3)
    )
            .flow
            .cachedIn(viewModel.viewModelScope)
            .first()
    // Only the first PagingData the flow emits is stored.
    viewModel.searchResults.update { result }
}
