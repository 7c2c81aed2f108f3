package com.dormeren.smartms.common.security.activity

class SecurityStatusFlowCollector(
    private val activity: BaseSecurityActivity,
) {

    suspend operator fun invoke() {
        // The second argument selects which flow this shared collector is handling: 0 for status.
        activity.securedViewModel.securityStatusFlow.collect(SecureFlagCollector(activity, 0))
    }
}
