/*
 * Emits ScreenCaptureFlow values through a flow builder and collects them into a
 * SecurityFlowCollector tagged 0 for the view model.
 */
package app.security

import app.account3.ScreenCaptureFlow
import kotlinx.coroutines.flow.flow

class SecurityStateCollector(private val viewModel: SecuredViewModel) {
    suspend fun collect() {
        with(viewModel) {
            flow<Boolean> { ScreenCaptureFlow(contextHolder)(this) }
                .collect(SecurityFlowCollector(viewModel, 0))
        }
    }
}
