/*
 * Passes every model list emitted by the repository's flow to onModelsUpdated, in the order
 * emitted.
 */
package app.ixnotro

class ModelFlowCollector(private val viewModel: IxnoTroViewModel) {
    suspend fun observe() {
        viewModel.repository.modelsFlow().collect { models ->
            viewModel.onModelsUpdated(models)
        }
    }
}
