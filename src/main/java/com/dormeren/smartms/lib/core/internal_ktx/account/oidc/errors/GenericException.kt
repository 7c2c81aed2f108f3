/*
 * Defines a runtime exception whose message is the given error title.
 */
package com.dormeren.smartms.lib.core.internal_ktx.account.oidc.errors

class GenericException(errorTitle: String?): RuntimeException(errorTitle)
