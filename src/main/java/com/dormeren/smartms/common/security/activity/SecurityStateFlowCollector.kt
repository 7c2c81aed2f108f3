package com.dormeren.smartms.common.security.activity

class SecurityStateFlowCollector(
    private val activity: BaseSecurityActivity,
) {

    suspend operator fun invoke() {
        // Same collector type as the status flow, with 1 selecting the state flow.
        activity.securedViewModel.securityStateFlow.collect(SecureFlagCollector(activity, 1))
    }
}
