package com.dormeren.smartms.lib.core.api_ktx.account

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Pair

import com.dormeren.smartms.lib.core.api.Error as SDKError
import com.dormeren.smartms.lib.core.api_ktx.events.ObservableApi
import com.dormeren.smartms.lib.core.internal_ktx.account.oidc.errors.OpenIDAuthorizationException
import com.dormeren.smartms.lib.core.internal_ktx.account.oidc.errors.OpenIDResponseException
import com.dormeren.smartms.lib.logger.Logger

import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException

import app.api.EventBus

import app.oidc.AuthStateManager
import app.oidc.firstConnectionCoroutine
import app.oidc.logoutTask
import app.oidc.OpenIDConnectManager
import app.oidc.OpenIdFirstConnection

import app.prefs.PreferenceStoreFactory

import core.SdkEnvironment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The class to start, complete and confirm a login, to [startNewSession] or to [endSession]
 * with the OpenID Connect authentication mechanism.
 */
object STWOpenIDConnectManager : ObservableApi() {

    /**
     * This API starts an authentication redirect. If a valid configuration is already known, the
     * authorization intent is given back directly, otherwise the OIDC discover work flow is started.
     *
     * @param authRedirectScheme the scheme of the redirect uri used for the authentication
     * @param onStartLoginRedirect the callback to be called with the intent that starts the redirect
     * @param onFail the callback to be called if the operation fails
     */
    fun startLogin(
            authRedirectScheme: String,
            onStartLoginRedirect: (Intent) -> Unit,
            onFail: (SDKError) -> Unit) {
        val sdkState = SdkEnvironment.sdkState
        Logger.d(
                Pair("OpenIDConnectManager", "discoverWorkFlow"),
                "OIDC|OPEN_ID_CONNECT",
                "redirectUriSuffix ${PreferenceStoreFactory.getPreferences(sdkState.context).getString("oidc_uri_suffix", ":/oauth2redirect")}"
        )
        // The redirect uri is the caller's scheme followed by the stored suffix,
        // ":/oauth2redirect" when none is stored; a scheme "com.example.app" gives
        // "com.example.app:/oauth2redirect".
        val redirectUri = Uri.parse(
                authRedirectScheme + PreferenceStoreFactory.getPreferences(sdkState.context).getString("oidc_uri_suffix", ":/oauth2redirect")
        )
        // The stored redirect uri is removed when parsing yields null, so a stale value from an
        // earlier login is never reused.
        if (redirectUri == null) {
            PreferenceStoreFactory.getPreferences(sdkState.context).remove("oidc_redirect_uri")
        } else {
            PreferenceStoreFactory.getPreferences(sdkState.context).putString("oidc_redirect_uri", redirectUri.toString())
        }
        // Reading back from the store logs the value that later steps will actually see, not just
        // the one computed here.
        val storedRedirectUri = PreferenceStoreFactory.getPreferences(sdkState.context).getString("oidc_redirect_uri", null)
        Logger.d(
                Pair("OpenIDConnectManager", "discoverWorkFlow"),
                "OIDC|OPEN_ID_CONNECT",
                "redirectURI ${if (!storedRedirectUri.isNullOrEmpty()) Uri.parse(storedRedirectUri) else null}"
        )
        // A known configuration alone is not enough: both endpoints must also be persisted,
        // otherwise discovery runs again.
        val configuration = AuthStateManager.getAuthState()?.authorizationServiceConfiguration
        // The discovery can be skipped when the configuration and both endpoints are already known
        if (configuration != null
                && PreferenceStoreFactory.getPreferences(sdkState.context).getString("oidc_authorization_endpoint", null) != null
                && PreferenceStoreFactory.getPreferences(sdkState.context).getString("oidc_token_endpoint", null) != null) {
            val intent = OpenIDConnectManager.getAuthorizationRedirectIntent()
            // If the intent cannot be built from the cached configuration, the code falls through
            // to discovery instead of failing.
            if (intent != null) {
                Logger.i(
                        Pair("OpenIDConnectManager", "discoverWorkFlow"),
                        "OIDC|OPEN_ID_CONNECT",
                        "No need to Starting the OIDC discover work flow, just callback the Intent"
                )
                onStartLoginRedirect(intent)
                return
            }
        }
        Logger.i(
                Pair("OpenIDConnectManager", "discoverWorkFlow"),
                "OIDC|OPEN_ID_CONNECT",
                "Starting the OIDC discover work flow"
        )
        // Discovery reports through the same callbacks, so the caller gets the redirect intent
        // either way.
        OpenIDConnectManager.launchDiscoveryTask(false, { intent -> onStartLoginRedirect(intent as Intent) }, onFail)
    }

    /**
     * This API completes the authentication redirect
     *
     * @param data the authentication redirect response
     * @param onSuccess the callback to be called after authentication redirect success
     * @param onFail the callback to be called after authentication redirect failure
     */
    fun completeLogin(
            context: Context,
            data: Intent,
            onSuccess: () -> Unit,
            onSynchronizationStarted: () -> Unit,
            onSynchronizationFinished: () ->Unit,
            onFail: (SDKError) -> Unit,
    ) {
        // The redirect response is handed to registration with a first connection task that
        // carries the login and synchronization callbacks; onFail is passed both to the task and
        // to registration.
        OpenIDConnectManager.register(
                data,
                { _ ->
                    CoroutineScope(Dispatchers.Main).launch {
                        firstConnectionCoroutine(
                            context,
                            onSuccess,
                            onSynchronizationStarted,
                            onSynchronizationFinished,
                        ) { error -> onFail(error as SDKError) }()
                    }
                },
                onFail
        )
    }

    /**
     * This API confirms the login and forces the synchronization
     *
     * @param onSuccess the callback to be called after the synchronization complete
     * @param onFail the callback to be called if the synchronization fail
     */
    fun confirmLogin(
            context: Context,
            onSuccess: () -> Unit,
            onSynchronizationStarted: () -> Unit,
            onSynchronizationFinished: () -> Unit,
            onFail: (SDKError) -> Unit) {
        // Synchronization is forced here, unlike the first connection started by completeLogin.
        OpenIdFirstConnection.start(
                context,
                onSuccess,
                onSynchronizationStarted,
                onSynchronizationFinished,
                { error -> onFail(error as SDKError) },
                withConfirmation = true,
        )
    }

    /**
     * start a new session from the authentication redirect response
     *
     * @param onSuccess the callback to be called after authentication redirect
     * @param onFail the callback to be called after authentication redirect failure
     */
    fun startNewSession(context: Context, data: Intent, onSuccess: () -> Unit, onFail: (SDKError) -> Unit) {
        // The same registration path as completeLogin, but followed by a logout task instead of a
        // first connection.
        OpenIDConnectManager.register(
            data,
            { _ -> CoroutineScope(Dispatchers.IO).launch { logoutTask(context, onSuccess) } },
            onFail
        )
    }

    /**
     * This API get the end session redirect response and check to see
     * if it must notify if the end session failed or not
     *
     * @param onSuccess the callback to be called after end session redirect
     * @param onFail the callback to be called after end session redirect failure
     */
    fun endSession(data: Intent, onSuccess: () -> Unit, onFail: (SDKError) -> Unit) {
        try {
            // An error carried by the end session response is rethrown as an
            // OpenIDAuthorizationException so every failure is handled in the catch blocks below.
            val exception = AuthorizationException.fromIntent(data)
            if (exception != null) {
                throw OpenIDAuthorizationException("End Session Request Error", exception)
            }
            // The auth state is cleared only when the response carries no error.
            AuthStateManager.updateAuthState(null)
        } catch (e: OpenIDAuthorizationException) {
            Logger.e(Pair("OpenIDConnectManager", "endSession"), e, "OIDC|OPEN_ID_CONNECT",
                    "Invalid endSessionResponse")
            val authorizationException = e.authorizationException
            if (authorizationException != null) {
                val code = authorizationException.code
                Logger.w(Pair("OpenIDConnectManager", "endSession"), "OIDC|OPEN_ID_CONNECT",
                        "endSessionResponse with code $code")
                // Cancellation keeps the auth state, so the user can retry ending the session.
                if (code == AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW.code
                        || code == AuthorizationException.GeneralErrors.PROGRAM_CANCELED_AUTH_FLOW.code) {
                    onFail(OpenIDError(3, "The OAuth authorization code flow has been canceled, please retry"))
                    return
                }
                // A network error also keeps the auth state, since the session may still be valid
                // on the server.
                if (code == AuthorizationException.GeneralErrors.NETWORK_ERROR.code) {
                    onFail(OpenIDError(6, "A network error occurred, please retry"))
                    return
                }
                // Any other authorization error discards the auth state before reporting failure.
                AuthStateManager.updateAuthState(null)
                onFail(OpenIDError(5, "Invalid authorization response, please retry login"))
                return
            }
            // Reached when the wrapped exception carries no authorization exception.
            onFail(OpenIDError(4, "Invalid authorization data, please retry"))
            return
        } catch (e: IllegalArgumentException) {
            Logger.e(Pair("OpenIDConnectManager", "endSession"), e, "OIDC|OPEN_ID_CONNECT",
                    "Invalid authorizationResponse")
            onFail(OpenIDError(2, "Intent contains malformed exception data"))
            return
        } catch (e: OpenIDResponseException) {
            Logger.e(Pair("OpenIDConnectManager", "endSession"), e, "OIDC|OPEN_ID_CONNECT",
                    "Invalid authorizationResponse")
            onFail(OpenIDError(2, "Intent contains malformed exception data"))
            return
        }
        // Reached only when no exception was caught, since every catch block returns.
        onSuccess()
    }

    /**
     * This API check open id connect login status
     *
     * @return an [Int] that correspond to the status log in
     */
    fun checkOpenIDConnectStatus(): Int {
        return OpenIDConnectManager.getLoginStatus()
    }

    /**
     * This API get the current access token
     * @return the stored access token, or the one of the current auth state if none is stored
     */
    fun getOpenIdAccessToken(): String? {
        val sdkState = SdkEnvironment.sdkState
        val preferences = PreferenceStoreFactory.getPreferences(sdkState.context)
        // The cached auth state is preferred; the persisted one is read only when nothing is
        // cached.
        var authState = AuthStateManager.authState
        if (authState == null) {
            // Restore the persisted auth state when none is cached yet
            val serializedAuthState = PreferenceStoreFactory.getPreferences(sdkState.context).getString("oidc_auth_state", null)
            if (serializedAuthState != null) {
                // The restored state is cached, so later calls skip deserialization.
                AuthStateManager.authState = AuthState.jsonDeserialize(serializedAuthState)
            }
            authState = AuthStateManager.authState
        }
        // A stored access token always wins over the auth state token, which is only the fallback.
        return preferences.getString("oidc_access_token", authState?.accessToken)
    }

    /**
     * Observers of this API are registered on the OpenIDConnectManager observable.
     */
    internal override val observableManager: EventBus get() = OpenIDConnectManager
}
