/*
 * Gates a downstream collector on the view model's call permission flags, which are rechecked for
 * each emitted value.
 */
package app.contacts8

import kotlinx.coroutines.flow.FlowCollector

// Forwards a value only while cellular calls or call-out are allowed.
class CallAllowedFilter(
    val upstream: FlowCollector<Any?>,
    val viewModel: PhoneContactsViewModel,
    val kind: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            // Values that arrive while both flags are false are dropped, not buffered.
            0 -> if (viewModel.isCellularCallAllowed.value as Boolean || viewModel.isCallOutAllowed.value as Boolean) upstream.emit(value)
            else -> if (viewModel.isCellularCallAllowed.value as Boolean || viewModel.isCallOutAllowed.value as Boolean) upstream.emit(value)
        }
    }
}
