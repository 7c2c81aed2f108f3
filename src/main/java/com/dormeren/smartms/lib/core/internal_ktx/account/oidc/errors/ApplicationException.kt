/*
 * Defines a runtime exception holding an error title, description, OAuth error and optional
 * AppAuth authorization exception.
 */
package com.dormeren.smartms.lib.core.internal_ktx.account.oidc.errors

import net.openid.appauth.AuthorizationException

class ApplicationException(private val errorTitle: String?, private val fullDescription: String?, private val oAuthError: OAuthError?, val originalException: AuthorizationException?): RuntimeException()
