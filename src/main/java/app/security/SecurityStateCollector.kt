package app.security

import app.account3.ScreenCaptureFlow
import app.flow.dispatch.FlowBuilder

class SecurityStateCollector(private val viewModel: SecuredViewModel) {
    suspend fun collect() {
        with(viewModel) {
            // Screen capture events are passed to the shared collector with mode 0.
            FlowBuilder(ScreenCaptureFlow(contextHolder, null), 2)
                .collect(SecurityFlowCollector(viewModel, 0))
        }
    }
}
