package com.dormeren.smartms.lib.core.internal_ktx.account.oidc.errors

/** An OIDC response that could not be used (missing or unreadable content). */
class OpenIDResponseException(message: String?) : Exception(message)
