package app.mybusiness2

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * This suspends until the lifecycle scope is cancelled, because the final collect never finishes.
 */
suspend fun collectProcessFilterData(repository: TemplateListFragment, filterParams: MyBusinessFragment) {
    val filterFlow = repository.getFavoriteProcessObservable()
        .stateIn(
            scope = filterParams.lifecycleScope,
            started = SharingStarted.WhileSubscribed(),
            initialValue = false
        )

    val loadingState = (filterParams.viewModel.isLoading as MutableStateFlow<Boolean>).asStateFlow()

    filterFlow.combine(loadingState) { favorite, loading ->
            filterParams.updateFavoriteFilter(favorite, loading)
        }
        .stateIn(filterParams.lifecycleScope)
        .collect()
}
