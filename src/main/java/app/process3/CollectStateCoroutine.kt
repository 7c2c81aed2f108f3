package app.process3

/**
 * Passes the collector to the interactor's n; this function adds no dispatcher or scope of its
 * own.
 */
suspend fun collectStateCoroutine(viewModel: DoodleWidget, collector: FlowStateCollector){
    viewModel.interactor.n(collector)
}
