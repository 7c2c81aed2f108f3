/*
 * Wraps LogoutIfAuthenticated in a callbackFlow and collects its Boolean values into a
 * SecurityFlowCollector tagged 1 for the view model.
 */
package app.security

import app.account3.LogoutIfAuthenticated
import kotlinx.coroutines.flow.callbackFlow

class SecurityEventCollector(private val viewModel: SecuredViewModel) {
    suspend fun collect() {
        with(viewModel) {
            callbackFlow<Boolean> { LogoutIfAuthenticated(contextHolder)(this) }
                .collect(SecurityFlowCollector(viewModel, 1))
        }
    }
}
