package app.security

import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes each result of a security check on to the view model: mode 0 the screen capture
 * permission, mode 1 the logout result, mode 2 the device security status.
 */
class SecurityFlowCollector(private val viewModel: SecuredViewModel, private val mode: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (mode) {
            0 -> viewModel.securityStateFlow.emit(value as Boolean)
            1 -> viewModel.securityStatusFlow.emit(value as Boolean)
            else -> viewModel.securityStatus.emit(value as String)
        }
    }
}
