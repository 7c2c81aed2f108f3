/*
 * Collects session-logout values with collectLatest, so a new value cancels the handler still
 * running for the previous one.
 */
package com.dormeren.smartms.common.security.activity

import kotlinx.coroutines.flow.collectLatest

class OpenIdSessionLogoutCollector(
    private val activity: OpenIdActivity,
) {

    suspend operator fun invoke() {
        activity.openIDViewModel
            .openIDSessionLogoutFlow
            .collectLatest(OpenIdSessionLogoutHandler(activity, null) as suspend (Any?) -> Unit)
    }
}
