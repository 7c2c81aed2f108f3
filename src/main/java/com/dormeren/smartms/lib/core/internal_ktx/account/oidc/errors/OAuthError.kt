package com.dormeren.smartms.lib.core.internal_ktx.account.oidc.errors

/**
 * The OAuth 2.0 error response of the authorization server (RFC 6749 section 5.2): the error code
 * ("invalid_grant", "invalid_client", ...), its human-readable description and the page about it.
 */
data class OAuthError(
    val error: String?,
    val errorDescription: String?,
    val errorUri: String?
)
