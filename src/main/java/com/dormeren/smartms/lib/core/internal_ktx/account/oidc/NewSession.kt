/*
 * Finishes a new login by storing the current access token through AccountManager. It then clears
 * the expired-session flag and preference, zeroes the retry time and retry count, and resets the
 * manager.
 */
package com.dormeren.smartms.lib.core.internal_ktx.account.oidc

import app.oidc.OpenIDConnectManager
import android.content.Context
import app.oidc.AuthStateManager
import account.AccountManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.di.PreferenceStore

internal class NewSession(private val context: Context, private val onSuccess: () -> Unit) {

    suspend fun run() {
        AccountManager.putUserLoginPwd(context, AuthStateManager.getAccessToken())
        synchronized(OpenIDConnectManager.sessionExpired) { OpenIDConnectManager.sessionExpired = false }
        PreferenceStore.getPreferences(context).putBoolean("openid_token_expired_error", false)
        synchronized(OpenIDConnectManager.lastRetryTime) { OpenIDConnectManager.lastRetryTime = 0L }
        synchronized(OpenIDConnectManager.retryCount) { OpenIDConnectManager.retryCount = 0 }
        OpenIDConnectManager.reset()
        // Notification happens only after every reset above, so listeners are told once the
        // session state is already cleared.
        withContext(Dispatchers.Main) { NewSessionNotifier(onSuccess).run() }
    }
}
