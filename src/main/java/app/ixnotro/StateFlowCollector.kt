/*
 * Collects the view model's state flow, dropping work on a value once a newer value arrives.
 */
package app.ixnotro

import kotlinx.coroutines.flow.collectLatest

class StateFlowCollector(private val viewModel: IxnoTroViewModel) {
    suspend fun invoke() {
        viewModel.stateFlow.collectLatest(LiveReplayCollector(viewModel))
    }
}
