package app.mybusiness2

import app.dispatch2.ProcessTabListStateCollector
import kotlinx.coroutines.CoroutineScope

class ProcessUiStateCollector(
    private val fragment: ProcessTabListFragment
) : suspend (CoroutineScope) -> Unit {

    // Collects the view model state; the flow never completes
    override suspend fun invoke(scope: CoroutineScope) {
        // UiStateCollector handles each state with mode 11.
        fragment.mViewModel.processesState.collect(ProcessTabListStateCollector(fragment))
    }
}
