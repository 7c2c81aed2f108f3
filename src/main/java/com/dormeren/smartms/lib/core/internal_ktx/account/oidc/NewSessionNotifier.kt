package com.dormeren.smartms.lib.core.internal_ktx.account.oidc

internal class NewSessionNotifier(private val onSuccess: () -> Unit) {

    /**
     * The caller's success action runs before token-change listeners are told.
     */
    suspend fun run() {
        onSuccess()
        OpenIDConnectManager.accessTokenChangeListener.onChange()
    }
}
