package com.dormeren.smartms.common.security.activity

import kotlinx.coroutines.flow.collectLatest

class OpenIdSessionLogoutCollector(
    private val activity: OpenIdActivity,
) {

    suspend operator fun invoke() {
        activity.getOpenIDViewModel()
            .openIDSessionLogoutFlow
            .collectLatest(OpenIdSessionLogoutHandler(activity))
    }
}
