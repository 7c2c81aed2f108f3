/*
 * A suspend function object that collects the security status flow into a SecureFlagCollector
 * built with this activity and 0.
 */
package com.dormeren.smartms.common.security.activity

import kotlinx.coroutines.CoroutineScope

class SecurityStatusFlowCollector(
    private val activity: BaseSecurityActivity,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.securedViewModel.securityStatusFlow.collect(SecureFlagCollector(activity, 0))
    }
}
