/*
 * Collects the security manager's status flow into a SecurityFlowCollector tagged 2, suspending
 * the caller while collection runs.
 */
package app.security

import com.dormeren.smartms.lib.core.api.environment.security.STWSecurityManagerKt

class SecurityStatusCollector(private val viewModel: SecuredViewModel) {
    suspend fun collect() {
        with(viewModel) {
            STWSecurityManagerKt.instance.checkSecurityStatusAsFlow()
                .collect(SecurityFlowCollector(viewModel, 2))
        }
    }
}
