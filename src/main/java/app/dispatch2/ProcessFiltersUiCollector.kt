package app.dispatch2

import app.mybusiness2.ProcessFilterFragment
import app.process3.FiltersUiState
import app.process3.ProcessOptionsAction
import form.widget.ClickDispatcher
import kotlinx.coroutines.flow.FlowCollector

/**
 * Shows the filter state of ProcessFilterFragment: the filter options view or the filter-by-name
 * options. (Kind 10 of UiStateCollector.)
 */
class ProcessFiltersUiCollector(@JvmField val target: ProcessFilterFragment) : FlowCollector<FiltersUiState> {

    override suspend fun emit(value: FiltersUiState) {
        val ui = value
        if (ui.action == ProcessOptionsAction.FIFTH) {
            val fmt = target
            fmt.processFilterOptionsView
                .setFilterData(ui.filters as List<app.filter.FilterSet>, 1, fmt, fmt)
            if (ui.canDeleteAll) {
                fmt.processFilterOptionsView
                    .setOnDeleteAllFiltersClickListener(
                        ClickDispatcher(fmt, 17)
                    )
            }
            // Visibility of the delete-all action comes from the view model's current
            // state, not from the emitted value, while the click listener above is set
            // from the emitted value.
            fmt.processFilterOptionsView
                .setDeleteAllVisibility(
                    fmt.mViewModel.uiState.value.canDeleteAll
                )
            // The options view is removed with all other children before being added
            // again, because addView throws if the view still has a parent from an earlier
            // emission.
            (fmt.mBinding.second as android.widget.FrameLayout).removeAllViews()
            (fmt.mBinding.second as android.widget.FrameLayout).addView(fmt.processFilterOptionsView)
        } else if (ui.action == ProcessOptionsAction.THIRD) {
            target.showFilterByNameOptions(ui.items)
        }
    }
}
