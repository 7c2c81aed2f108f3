/*
 * Hands each value of the view model's filters flow to a ProcessFiltersUiCollector for the
 * fragment.
 */
package app.mybusiness2

import app.dispatch2.ProcessFiltersUiCollector

class ProcessFlowCollector(private val filterFragment: ProcessFilterFragment) {
    suspend fun run() {
        filterFragment
            .mViewModel.filters.collect (ProcessFiltersUiCollector(filterFragment))
    }
}
