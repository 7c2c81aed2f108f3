package app.mybusiness2

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * This suspends until the calling job is cancelled, because the final collect never finishes; both
 * sharing coroutines run in that job.
 */
suspend fun collectProcessFilterData(repository: TemplateListFragment, filterParams: MyBusinessFragment) = coroutineScope {
    val filterFlow = repository.getFavoriteProcessObservable()
        .stateIn(
            scope = this,
            started = SharingStarted.WhileSubscribed(),
            initialValue = false
        )

    val loadingState = (filterParams.viewModel.isLoading as MutableStateFlow<Boolean>).asStateFlow()

    filterFlow.combine(loadingState) { favorite, loading ->
            filterParams.updateFavoriteFilter(favorite, loading)
        }
        .stateIn(this)
        .collect()
}
