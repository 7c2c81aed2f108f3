/*
 * A source-only annotation listing the OpenID status codes, one to three.
 */
package com.dormeren.smartms.lib.core.api_ktx.account

@Retention(AnnotationRetention.SOURCE)
annotation class OpenIDStatus {
    companion object {
        const val UNKNOWN = 1
        const val AUTHENTICATED = 2
        const val EXPIRED = 3
    }
}
