/*
 * Pushes a changed OpenID access token to the calling stacks: onChange sends an event to
 * SipManager, then updates the VoIP register password and every non-ended session, then hands the
 * token to the KMS agent. The KMS step reads and may fill AuthStateManager's shared cached auth
 * state, restoring it from preferences when absent.
 */
package com.dormeren.smartms.lib.core.api_ktx.account

import android.util.Pair
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import app.kms.KmsManager
import net.openid.appauth.AuthState
import app.oidc.AuthStateManager
import app.prefs.PreferenceStoreFactory
import app.sip.SipManager
import account.AccountManager as UserUtils

class AccessTokenChange {
    companion object {
        private const val CLASS_NAME = "AccessTokenChange"
        private const val LOGGER_TAG = "OIDC|OPEN_ID_CONNECT"
    }

    fun onChange() {
        Logger.i(Pair(CLASS_NAME, "onChange"),
                LOGGER_TAG, "Reconnect & update token for calls")
        SipManager.getInstance().sendEvent(14, null)
        updateVoipEngineToken()
        updateKmsToken()
    }

    private fun updateVoipEngineToken() {
        val sessionManager = VoipSessionManager.getInstance()
        val context = SdkEnvironment.sdkState.context
        // The register password is reset only while ACM is registered, using the stored user login
        // password.
        if (sessionManager.acmRegistered) {
            val result = sessionManager.ua.setRegisterPassword(UserUtils.getUserLoginPwd(context))
            Logger.i(Pair.create("MCPTTManager", "updateOpenIDToken"), "VOIP|VOIP_STACK",
                    "result = $result")
        }
        // Runs whether or not ACM is registered, so each session not yet ended refreshes its
        // token.
        VoipSessionManager.getInstance().getNonEndedSessions().forEach { it.updateOpenIDToken() }
    }

    private fun updateKmsToken() {
        val tag = "KmsManager"
        val context = SdkEnvironment.sdkState.context

        // When KMS is not allowed, no token is read or sent.
        if (!KmsManager.isKmsFeatureAllowed(context)) {
            Logger.i(Pair.create(tag, "updateToken"), "KMS",
                    "kms feature is not allowed (due to KMS)")
            return
        }
        Logger.i(Pair.create(tag, "updateToken"), "KMS",
                "update access token to agent")

        var accessToken: String? = null

        val preferences = PreferenceStoreFactory.getPreferences(SdkEnvironment.sdkState.context)
        // restore the cached auth state from preferences when it is not loaded yet
        if (AuthStateManager.cachedAuthState == null) {
            PreferenceStoreFactory.getPreferences(SdkEnvironment.sdkState.context)
                    .getString("oidc_auth_state", null)?.let {
                        AuthStateManager.cachedAuthState = AuthState.jsonDeserialize(it)
                    }
        }
        accessToken = AuthStateManager.cachedAuthState?.accessToken
        // A token stored under oidc_access_token wins; the auth state's token is only the default
        // when that key is missing.
        accessToken = preferences.getString("oidc_access_token", accessToken)

        // With no token from either source, or no agent, nothing is sent.
        if (accessToken != null) {
            KmsManager.agent?.setToken(accessToken)
        }
    }
}
