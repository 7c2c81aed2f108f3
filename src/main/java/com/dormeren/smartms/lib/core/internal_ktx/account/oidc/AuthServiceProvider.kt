/*
 * Creates a new AppAuth AuthorizationService on every call, bound to the SDK state's context.
 */
package com.dormeren.smartms.lib.core.internal_ktx.account.oidc

import core.SdkEnvironment

import net.openid.appauth.AuthorizationService

object AuthServiceProvider : (() -> AuthorizationService) {
    override fun invoke(): AuthorizationService {
        return AuthorizationService(SdkEnvironment.sdkState.context)
    }
}
