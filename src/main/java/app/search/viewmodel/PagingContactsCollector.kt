/*
 * Copies each page set from a paging flow into resultsState; collectLatest cancels handling of an
 * older emission once a newer one arrives.
 */
package app.search.viewmodel

import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

class PagingContactsCollector(private val viewModel: RenvaVelContactsViewModel) {

    suspend fun collect(flow: Flow<PagingData<Any>>) {
        flow.collectLatest { pagingData -> viewModel.resultsState.value = pagingData }
    }
}
