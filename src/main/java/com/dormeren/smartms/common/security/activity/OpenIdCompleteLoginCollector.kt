/*
 * Collects the OpenID complete-login state, passing each value to an OpenIdCompleteLoginHandler
 * for this activity.
 */
package com.dormeren.smartms.common.security.activity

class OpenIdCompleteLoginCollector(
    private val activity: OpenIdActivity,
) {

    suspend operator fun invoke() {
        activity.openIDViewModel.openIDCompleteLoginState.collect(OpenIdCompleteLoginHandler(activity))
    }
}
