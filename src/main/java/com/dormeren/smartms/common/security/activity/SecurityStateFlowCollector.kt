/*
 * A suspend function object that collects the security state flow into a SecureFlagCollector built
 * with this activity and 1.
 */
package com.dormeren.smartms.common.security.activity

import kotlinx.coroutines.CoroutineScope

class SecurityStateFlowCollector(
    private val activity: BaseSecurityActivity,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.securedViewModel.securityStateFlow.collect(SecureFlagCollector(activity, 1))
    }
}
