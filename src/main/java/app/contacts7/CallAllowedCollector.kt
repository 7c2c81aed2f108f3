/*
 * Combines the view model's cellular-call, call-out and directory-contacts flows and passes each
 * combined set of values to a CallPermissionsTransform built over the same CallManager; collect()
 * with no action only keeps the flow running.
 */
package app.contacts7

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine

class CallAllowedCollector(private val fragment: CallManager) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val b = fragment
        val isCellularCallAllowedFlow = b.viewModel.isCellularCallAllowed
        val isCallOutAllowedFlow = b.viewModel.isCallOutAllowed
        val directoryContactsEnabledFlow = b.viewModel.directoryContactsEnabled
        combine(isCellularCallAllowedFlow, isCallOutAllowedFlow, directoryContactsEnabledFlow, CallPermissionsTransform(b)).collect()
    }
}
