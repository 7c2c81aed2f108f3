package com.dormeren.smartms.lib.core.internal_ktx.account.oidc.errors

import net.openid.appauth.AuthorizationException

/**
 * An OIDC request that failed with an AppAuth authorization error; the error stays reachable so the
 * caller can tell its type and code.
 */
class OpenIDAuthorizationException(message: String, val authorizationException: AuthorizationException?) :
    Exception(message, authorizationException)
