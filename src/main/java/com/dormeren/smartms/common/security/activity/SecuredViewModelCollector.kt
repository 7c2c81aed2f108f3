/*
 * As a suspend function type, it can serve as a coroutine block; invoking it collects
 * securityStatus into a SecurityStatusCollector for the same activity.
 */
package com.dormeren.smartms.common.security.activity

import kotlinx.coroutines.CoroutineScope

class SecuredViewModelCollector(private val activity: BaseSecurityActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {

        activity.securedViewModel.securityStatus.collect(
            SecurityStatusCollector(activity)
        )


    }
}
