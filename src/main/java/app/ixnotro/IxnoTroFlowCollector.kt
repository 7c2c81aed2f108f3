/*
 * Reruns loadAutoResponseActivation whenever autoResponseState or responseFlow emits, once each
 * has emitted at least once. The emitted values themselves are ignored.
 */
package app.ixnotro

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine

class IxnoTroFlowCollector(
    private val viewModel: IxnoTroViewModel
) {
    suspend fun collectFlows() {
        combine(
            viewModel.autoResponseState,
            viewModel.responseFlow,
        ) { _, _ ->
            viewModel.loadAutoResponseActivation()
        }.collect()
    }
}
