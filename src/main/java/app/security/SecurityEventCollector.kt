package app.security

import app.account3.LogoutIfAuthenticated
import app.flow.dispatch.asFlowOf

class SecurityEventCollector(private val viewModel: SecuredViewModel) {
    suspend fun collect() {
        with(viewModel) {
            // Logout events are passed to the shared collector with mode 1.
            asFlowOf(LogoutIfAuthenticated(contextHolder, null))
                .collect(SecurityFlowCollector(viewModel, 1))
        }
    }
}
