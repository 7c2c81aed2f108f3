/*
 * Groups the two OpenID Connect event-type strings, session expiry and logout, on an annotation
 * retained at runtime.
 */
package com.dormeren.smartms.lib.core.api_ktx.account.events

@Retention(AnnotationRetention.RUNTIME)
annotation class OpenIDConnectEventType {
    companion object {
        const val OIDC_SESSION_EXPIRED = "account.oidc.session.expired"

        const val OIDC_LOGOUT_SESSION = "account.oidc.session.logout"
    }
}
