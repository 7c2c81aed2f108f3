/*
 * Accepts paging flows of any element type and casts each emitted page set to PagingData<Any>, so
 * it fits the Any-typed resultsState.
 */
package app.search.viewmodel

import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

class PagingContactsCollectorAlt(private val viewModel: RenvaVelContactsViewModel) {

    @Suppress("UNCHECKED_CAST")
    suspend fun collect(flow: Flow<PagingData<out Any>>) {
        flow.collectLatest { pagingData -> viewModel.resultsState.value = pagingData as PagingData<Any> }
    }
}
