/*
 * Drives an OpenID Connect session through AppAuth as a singleton event bus, with its settings
 * read from the preference store and its auth state held by AuthStateManager. Discovery fetches
 * the service configuration from a stored URI. register turns an activity result into an
 * authorization response, saves the updated state and then runs the code exchange on an IO
 * coroutine. refreshAccessToken and getLoginStatus keep the tokens current, and logout either
 * revokes the tokens or sends an end-session intent as an event. The refreshing and discovering
 * flags stop a second run from starting, one Timer runs every delayed discovery and retry, and
 * reset() clears both the flags and the backoff counters.
 */
package app.oidc

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Pair
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.ClientAuthentication
import net.openid.appauth.EndSessionRequest
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.AuthorizationException.GeneralErrors
import net.openid.appauth.NoClientAuthentication
import net.openid.appauth.TokenRequest
import net.openid.appauth.TokenResponse
import net.openid.appauth.AuthState
import net.openid.appauth.ClientSecretBasic
import com.dormeren.smartms.lib.core.internal_ktx.account.oidc.TokenRequestCallback
import checks.Preconditions
import com.dormeren.smartms.lib.core.api_ktx.account.AccessTokenChange
import com.dormeren.smartms.lib.core.api_ktx.account.OpenIDError
import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents
import com.dormeren.smartms.lib.core.internal_ktx.account.oidc.errors.AuthorizationFailureException
import com.dormeren.smartms.lib.core.internal_ktx.account.oidc.errors.OidcRuntimeException
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import app.api.EventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit
import com.dormeren.smartms.lib.core.internal_ktx.account.oidc.AccessTokenChangeProvider
import com.dormeren.smartms.lib.core.internal_ktx.account.oidc.AuthServiceProvider
import com.dormeren.smartms.lib.core.internal_ktx.account.oidc.LogoutSuccessCallback
import com.dormeren.smartms.lib.core.internal_ktx.account.oidc.RefreshAccessTokenResult
import com.dormeren.smartms.lib.core.internal_ktx.account.oidc.RefreshFailureHandler
import com.dormeren.smartms.lib.core.internal_ktx.account.oidc.RetryConfServiceFailure
import com.dormeren.smartms.lib.core.internal_ktx.account.oidc.RetryConfServiceSuccess
import com.dormeren.smartms.lib.core.internal_ktx.account.oidc.doRevoke
import com.dormeren.smartms.lib.core.internal_ktx.account.oidc.refreshTokenTask
import net.openid.appauth.AuthorizationException
import net.openid.appauth.ResponseTypeValues
import org.json.JSONObject
import app.prefs.PreferenceStoreFactory
import app.giphy.util.reportOpenIdError
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

object OpenIDConnectManager : EventBus() {

    /**
     * True while a token refresh runs. refreshAccessToken sets it and returns early when it is
     * already set, and getLoginStatus starts no refresh while it is set. reset() and the
     * isRefreshingToken setter clear it.
     */
    var refreshing = false

    /**
     * Set by launchDiscoveryTask before discovery is launched; while it is true, further launches
     * return without doing anything. reset() clears it.
     */
    var discovering = false

    // Retry state of the oidc steps (lib internal_ktx.account.oidc): the session expired flag and
    // the last retry time / retry count cleared by NewSession, the last refresh time / failure
    // count cleared after a refresh, and the backoff counters the failure handlers add 2 to.
    var sessionExpired = false
    var lastRetryTime = 0L
    var retryCount = 0
    var lastRefreshTime = 0L
    var failureCount = 0
    /**
     * retryDiscovery adds 2 to this for any callback other than the manager, before scheduling.
     * Starting from 0, the first such call schedules discovery after 2 s and the second after 4 s.
     */
    var retryBackoff = 0L
    /**
     * Seconds that retry() waits before it fetches the configuration again. For example, a value
     * of 4 becomes a 4000 ms timer delay through TimeUnit.SECONDS.toMillis.
     */
    var retryDelay = 0L
    var dropOutRetryCounter = 0

    var listener: OpenIDConnectListener? = null

    /**
     * One java.util.Timer backs every delayed discovery and retry task. Its single named
     * background thread runs the tasks one after another, in order of their due times.
     */
    val discoveryTimer = Timer("R-Discovery")

    /**
     * Taken by dispose() around the disposal and reset of the AuthorizationService, and handed to
     * authServiceLazy, so creating and disposing the service do not run at the same time.
     */
    val lock = Any()

    /**
     * Kotlin's lazy calls AccessTokenChangeProvider once, on first access, under its default
     * synchronized mode. accessTokenChange then casts that single value.
     */
    val authServiceProvider = lazy(AccessTokenChangeProvider)

    /**
     * Holds the AppAuth AuthorizationService built by AuthServiceProvider. dispose() resets it, so
     * the next read of value gets a new service instead of the disposed one.
     */
    val authServiceLazy = SynchronizedLazy<AuthorizationService>(AuthServiceProvider, lock)

    /**
     * Suspends until the discovery document has been fetched, and resumes with the parsed
     * configuration. A missing or empty URI preference fails with OidcRuntimeException, and a
     * failed fetch fails with AuthorizationFailureException wrapping AppAuth's error. retry() and
     * the discovery tasks call this.
     */
    suspend fun discover(): AuthorizationServiceConfiguration = suspendCoroutine { continuation ->
        Logger.i(Pair("OpenIDConnectManager", "discover"), "OIDC|OPEN_ID_CONNECT", "discover...")
        // retrieve the discovery endpoint configuration from preferences
        val discoveryUriValue = PreferenceStoreFactory.getPreferences(SdkEnvironment.sdkState.context).getString("oidc_oidc_discovery_uri", null)
        // An empty preference is treated the same as a missing one, so Uri.parse only ever sees a
        // non-empty value.
        val oidDiscoveryUri = if (!discoveryUriValue.isNullOrEmpty()) Uri.parse(discoveryUriValue) else null
        if (oidDiscoveryUri == null) {
            Logger.w(Pair("OpenIDConnectManager", "discover"), "OIDC|OPEN_ID_CONNECT", "oidDiscoveryUri is null")
            // The block returns right after resuming, because a suspendCoroutine continuation may
            // be resumed only once; a second resume throws IllegalStateException.
            continuation.resumeWithException(OidcRuntimeException("Discovery URI is null!"))
            return@suspendCoroutine
        }

        // use the discovery endpoint to obtain the service configuration
        Logger.d(Pair("OpenIDConnectManager", "discover"), "OIDC|OPEN_ID_CONNECT", "fetchFromUrl with oidDiscoveryUri = $oidDiscoveryUri")
        // AppAuth fetches the document at this exact URI on a background task and calls the lambda
        // once, with either a configuration or an exception.
        AuthorizationServiceConfiguration.fetchFromUrl(oidDiscoveryUri) { configuration, ex ->
            if (configuration != null) {
                continuation.resume(configuration)
            } else {
                continuation.resumeWithException(AuthorizationFailureException("Failed to retrieve discovery document", ex))
            }
        }
    }

    /**
     * Builds the token request through the factory, chooses how the client authenticates and hands
     * the request to AppAuth. TokenRequestCallback then resumes the caller with the TokenResponse
     * or an error. The factory's AuthorizationException and IllegalStateException, as well as a
     * null request, all become AuthorizationFailureException; any other exception the factory
     * throws leaves the block and reaches the caller directly.
     */
    suspend fun performTokenRequest(
        tokenRequestFactory: () -> TokenRequest?
    ): TokenResponse = suspendCoroutine { continuation ->
        Logger.i(Pair("OpenIDConnectManager", "performTokenRequest"), "OIDC|OPEN_ID_CONNECT", "Perform token request...")

        val clientSecretVal = PreferenceStoreFactory.getPreferences(SdkEnvironment.sdkState.context).getString("oidc_client_secret", null)
        // When a client secret is stored, AppAuth sends the client id and secret in an HTTP Basic
        // Authorization header. Without one, the request carries no client secret.
        val clientAuth: ClientAuthentication = if (!clientSecretVal.isNullOrEmpty())
            ClientSecretBasic(clientSecretVal)
        else {
            Logger.d(Pair("OpenIDConnectManager", "performTokenRequest"), "OIDC|OPEN_ID_CONNECT", " clientSecret is null Or empty")
            NoClientAuthentication.INSTANCE
        }

        val tokenRequest =
            try {
                val result = tokenRequestFactory.invoke()
                Logger.i(Pair("OpenIDConnectManager", "performTokenRequest"), "OIDC|OPEN_ID_CONNECT", "Token request has been successfully created")
                result
            } catch (ea: AuthorizationException) {
                Logger.e(Pair("OpenIDConnectManager", "performTokenRequest"), ea, "OIDC|OPEN_ID_CONNECT", "Could not create a TokenRequest")
                continuation.resumeWithException(AuthorizationFailureException("Could not create a TokenRequest", ea))
                return@suspendCoroutine
            } catch (e: IllegalStateException) {
                Logger.e(Pair("OpenIDConnectManager", "performTokenRequest"), e, "OIDC|OPEN_ID_CONNECT", "No authorization configuration available for the current request")
                // The IllegalStateException itself is logged here but not passed on as the cause;
                // the wrapper gets null.
                continuation.resumeWithException(AuthorizationFailureException("No authorization configuration available for the current request", null))
                return@suspendCoroutine
            }

        if (tokenRequest != null) {
            // AppAuth runs the code exchange; a disposed service throws out of the coroutine block
            // instead of resuming the continuation with an error.
            authServiceLazy.value.performTokenRequest(tokenRequest, clientAuth, TokenRequestCallback(continuation))
        } else {
            Logger.i(Pair("OpenIDConnectManager", "performTokenRequest"), "OIDC|OPEN_ID_CONNECT", "Authorization Response Error")
            continuation.resumeWithException(AuthorizationFailureException("Authorization Response Error", null))
        }
    }

    /**
     * Checks the result of the authorization redirect and, on success, merges it into the current
     * AuthState and saves the state. The exception argument is checked first, so an error wins
     * even when a response is present. Failures are thrown, not returned: register catches
     * AuthorizationFailureException for error codes 3 to 5 and OidcRuntimeException for code 2.
     */
    fun handleAuthorizationResponse(
        response: AuthorizationResponse?,
        exception: AuthorizationException?
    ) {
        Logger.d(Pair("OpenIDConnectManager", "handleAuthorizationResponse"), "OIDC|OPEN_ID_CONNECT", "AuthorizationResponse : " + response + " and exception " + exception + " ")
        if (exception != null) {
            Logger.i(Pair("OpenIDConnectManager", "handleAuthorizationResponse"), "OIDC|OPEN_ID_CONNECT", "Authorization flow failed")
            throw AuthorizationFailureException("Authorization flow failed", exception)
        }
        if (response == null) {
            Logger.i(Pair("OpenIDConnectManager", "handleAuthorizationResponse"), "OIDC|OPEN_ID_CONNECT", "No authorization state retained - reauthorization required")
            throw OidcRuntimeException("No authorization state retained - reauthorization required")
        } else if (response.authorizationCode.isNullOrEmpty()) {
            Logger.i(Pair("OpenIDConnectManager", "handleAuthorizationResponse"), "OIDC|OPEN_ID_CONNECT", "response.authorizationCode is null, Authorization Request Error")
            throw OidcRuntimeException("Authorization Request Error")
        } else {
            // When AuthStateManager has no state, nothing is merged or saved, yet the success line
            // is still logged.
            val authState = AuthStateManager.getAuthState()
            if (authState != null) {
                Logger.i(Pair("AuthStateManager", "updateState"), "OIDC|OPEN_ID_CONNECT",
                    " is authResponse null = false ---------- is authException null = " + (exception == null))
                // AppAuth's AuthState.update keeps the new authorization response and clears what
                // the previous grant gave (config, token response, refresh token, error); the
                // granted scope is the response's, or the requested one when it names none.
                authState.update(response, null)
                // The JSON saved under oidc_auth_state is what getLoginStatus and
                // getAuthorizationRedirectIntent deserialize when the cached state is empty, so a
                // restart sees the new grant.
                PreferenceStoreFactory.getPreferences(SdkEnvironment.sdkState.context).putString("oidc_auth_state", authState.jsonSerializeString())
            }
        }
        Logger.i(Pair("OpenIDConnectManager", "handleAuthorizationResponse"), "OIDC|OPEN_ID_CONNECT", "Authorization response received successfully")
    }

    /**
     * Writes one debug line on whether refresh, ID and access tokens are present and when the
     * access token expires. The token values themselves are never included.
     */
    fun printAuthStateInfo(functionName: String) {
        val refreshTokenInfo = if (AuthStateManager.getAuthState()?.refreshToken == null) {
            "No refresh token returned"
        } else {
            "Refresh token returned"
        }

        val idTokenInfo = if (AuthStateManager.getAuthState()?.idToken == null) {
            "No ID token returned"
        } else {
            "ID token returned"
        }

        val accessToken = AuthStateManager.getAccessToken()

        val accessTokenExpirationInfo = if (AuthStateManager.getAccessToken() == null) {
            "No access token returned"
        } else {
            val authState = AuthStateManager.getAuthState()
            // A state that carries an authorizationException, or that has no expiry in either
            // response, gives a null expiry. That is reported as "no defined expiry".
            val expiresAt = if (authState != null && authState.authorizationException == null) {
                val tokenResponse = authState.lastTokenResponse
                if (tokenResponse != null && tokenResponse.accessToken != null) {
                    // The token response's expiry is used first. The authorization response's
                    // expiry is used only when the token response has no access token.
                    tokenResponse.accessTokenExpirationTime
                } else {
                    val authorizationResponse = authState.lastAuthorizationResponse
                    if (authorizationResponse != null && authorizationResponse.accessToken != null) {
                        authorizationResponse.accessTokenExpirationTime
                    } else {
                        null
                    }
                }
            } else {
                null
            }

            when {
                expiresAt == null -> "Access time has no defined expiry"
                // The expiry is compared against System.currentTimeMillis(). A token whose expiry
                // is already in the past is reported as expired instead of having its time
                // printed.
                expiresAt < System.currentTimeMillis() -> "Access token has expired"
                else -> "Access token expires at: ${SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZ", Locale.ENGLISH).format(Date(expiresAt))}"
            }
        }

        // the token value itself is never written to the log
        val extraInfo = "$functionName : $refreshTokenInfo \n$idTokenInfo" +
                " \naccessToken: ${accessToken?.let { "***" }}" +
                " \n$accessTokenExpirationInfo"

        Logger.d(Pair("OpenIDConnectManager", "printAuthStateInfo"), "OIDC|OPEN_ID_CONNECT", "extra info for authState : $extraInfo")
    }

    /**
     * Finishes the login after the browser returns with activityResultData. It needs a service
     * configuration in the auth state, plus non-null authorization and token endpoint preferences;
     * otherwise it reports error 4. Once the response is valid and stored, it launches the code
     * exchange and returns at once. callbackDispatcher(null) runs when the exchange succeeds, and
     * callbackFailure gets an OpenIDError on any failure.
     */
    fun register(
        activityResultData: Intent?,
        callbackDispatcher: (Any?) -> Unit,
        callbackFailure: (OpenIDError) -> Unit
    ) {
        val authState = AuthStateManager.getAuthState()
        // The configuration of the last authorization response's request wins over the stored
        // service configuration. logout and getAuthorizationRedirectIntent pick the configuration
        // the same way.
        val conf = if (authState != null) {
            val lastResponse = authState.lastAuthorizationResponse
            if (lastResponse != null) lastResponse.request.configuration else authState.authorizationServiceConfiguration
        } else {
            null
        }
        if (conf != null) {
            val coreState = SdkEnvironment.sdkState
            if (PreferenceStoreFactory.getPreferences(coreState.context).getString("oidc_authorization_endpoint", null) != null
                && PreferenceStoreFactory.getPreferences(coreState.context).getString("oidc_token_endpoint", null) != null
            ) {
                Logger.i(Pair("OpenIDConnectManager", "register"), "OIDC|OPEN_ID_CONNECT", "Starting the OIDC registration work flow")
                val resp: AuthorizationResponse?
                try {
                    // AppAuth's fromIntent returns null when the extra is absent and throws
                    // IllegalArgumentException when it is malformed. A null intent is not handled
                    // by any of the catches below.
                    resp = AuthorizationResponse.fromIntent(activityResultData!!)
                    handleAuthorizationResponse(resp, AuthorizationException.fromIntent(activityResultData))
                } catch (e: AuthorizationFailureException) {
                    Logger.e(Pair("OpenIDConnectManager", "register"), e, "OIDC|OPEN_ID_CONNECT", "Invalid authorizationResponse")
                    val authorizationException = e.authorizationException
                    if (authorizationException != null) {
                        val code = authorizationException.code
                        Logger.w(Pair("OpenIDConnectManager", "register"), "OIDC|OPEN_ID_CONNECT", "authorizationResponse with code $code")
                        // A cancel by the user or the program maps to 3 and a network error to 6.
                        // Any other AppAuth error code clears the stored state and goes to
                        // callbackFailure directly with code 5.
                        when (code) {
                            GeneralErrors.USER_CANCELED_AUTH_FLOW.code,
                            GeneralErrors.PROGRAM_CANCELED_AUTH_FLOW.code -> {
                                reportOpenIdError(
                                    3,
                                    "The OAuth authorization code flow has been canceled, please retry",
                                    callbackFailure
                                )
                            }
                            GeneralErrors.NETWORK_ERROR.code -> {
                                reportOpenIdError(
                                    6,
                                    "A network error occurred, please retry",
                                    callbackFailure
                                )
                            }
                            else -> {
                                // Clearing the auth state here means the next login starts without
                                // the rejected grant.
                                AuthStateManager.updateAuthState(null)
                                callbackFailure(OpenIDError(5, "Invalid authorization response, please retry login"))
                            }
                        }
                    } else {
                        // Code 4 covers a failure that wraps no AppAuth exception.
                        reportOpenIdError(
                            4,
                            "Invalid authorization data, please retry",
                            callbackFailure
                        )
                    }
                    return
                } catch (ee: IllegalArgumentException) {
                    Logger.e(Pair("OpenIDConnectManager", "register"), ee, "OIDC|OPEN_ID_CONNECT", "Invalid authorizationResponse")
                    // A malformed intent extra (IllegalArgumentException) and a missing or
                    // code-less response (OidcRuntimeException) both report code 2.
                    reportOpenIdError(
                        2,
                        "Intent contains malformed exception data",
                        callbackFailure
                    )
                    return
                } catch (ea: OidcRuntimeException) {
                    Logger.e(Pair("OpenIDConnectManager", "register"), ea, "OIDC|OPEN_ID_CONNECT", "Invalid authorizationResponse")
                    reportOpenIdError(
                        2,
                        "Intent contains malformed exception data",
                        callbackFailure
                    )
                    return
                }

                // resp is non-null at this point, because handleAuthorizationResponse throws on a
                // null response and each catch returns. The exchange runs on Dispatchers.IO, so
                // register itself returns before the exchange finishes.
                CoroutineScope(Dispatchers.IO).launch {
                    // A failed exchange (or one that leaves the state unauthorized, reported as an
                    // unknown error) goes to the failure callback with its code.
                    RegisterCoroutine(resp!!, { callbackDispatcher(null) }) { e ->
                        tokenExchangeHandler(1, e ?: AuthorizationFailureException("Not authorized", null)) { callbackFailure(it as OpenIDError) }
                    }.run()
                }
                return
            }
        }
        // Reached when no configuration is found or when either endpoint preference is missing.
        Logger.w(Pair("OpenIDConnectManager", "register"), "OIDC|OPEN_ID_CONNECT", "Invalid data when starting to start the OIDC registration work flow")
        reportOpenIdError(
            4,
            "Invalid authorization data, please retry",
            callbackFailure
        )
    }

    /**
     * Ends the session in one of three ways. If a revocation endpoint is stored, the tokens are
     * revoked on an IO coroutine. Otherwise, if an ID token and a configuration exist, dispatch()
     * runs, after an end-session intent has been sent as an event if dispatchEndSession is set. In
     * every other case callbackDispatcher runs right away.
     */
    fun logout(
        callbackDispatcher: () -> Unit,
        dispatch: () -> Unit,
        dispatchEndSession: Boolean
    ) {
        Logger.d(Pair.create("OpenIDConnectManager", "logout"), "OIDC|OPEN_ID_CONNECT", "isLogoutPossible = " + AuthStateManager.canEndSession() + " ")
        // When AuthStateManager reports that the session cannot be ended, logout counts as done
        // and callbackDispatcher runs.
        if (!AuthStateManager.canEndSession()) {
            callbackDispatcher()
            return
        }
        val idToken = AuthStateManager.getAuthState()?.idToken
        val coreState = SdkEnvironment.sdkState
        val revocationEndPoint = PreferenceStoreFactory.getPreferences(coreState.context).getString("oidc_revocation_endpoint", null)
        val isRevocationEndPointEmpty = revocationEndPoint.isNullOrEmpty()
        Logger.d(Pair.create("OpenIDConnectManager", "logout"), "OIDC|OPEN_ID_CONNECT", "isRevocationEndPointEmpty = " + isRevocationEndPointEmpty + " ")
        if (!isRevocationEndPointEmpty) {
            val onRevoked = LogoutSuccessCallback(callbackDispatcher)
            // A failed revocation still ends in callbackDispatcher, so the caller sees the same
            // completion whether or not revocation worked.
            val onRevokeFailed = { _: OpenIDError -> callbackDispatcher() }
            val authState = AuthStateManager.getAuthState()
            val discoveryJson: JSONObject? = if (authState != null) {
                val lastResponse = authState.lastAuthorizationResponse
                val serviceConfiguration = if (lastResponse != null) lastResponse.request.configuration else authState.authorizationServiceConfiguration
                // AppAuth sets discoveryDoc only on a configuration built from a discovery
                // document. A configuration built from explicit endpoints gives null here and
                // takes the error-4 branch, which also ends in callbackDispatcher.
                serviceConfiguration?.discoveryDoc?.docJson
            } else {
                null
            }
            Logger.d(Pair.create("OpenIDConnectManager", "doRevoke"), "OIDC|OPEN_ID_CONNECT", "is serviceConfig empty = " + (discoveryJson == null) + " ")
            if (discoveryJson == null) {
                reportOpenIdError(4, "Revocation failed, empty authorization code", onRevokeFailed)
            } else {
                // doRevoke gets the raw discovery JSON and calls onRevoked or onRevokeFailed when
                // it finishes.
                CoroutineScope(Dispatchers.IO).launch { doRevoke(discoveryJson, onRevokeFailed, onRevoked) }
            }
        } else {
            Logger.d(Pair.create("OpenIDConnectManager", "logout"), "OIDC|OPEN_ID_CONNECT", " idToken is null " + idToken.isNullOrEmpty())
            if (idToken != null) {
                val authState = AuthStateManager.getAuthState()
                val authConfig = if (authState != null) {
                    val lastResponse = authState.lastAuthorizationResponse
                    if (lastResponse != null) lastResponse.request.configuration else authState.authorizationServiceConfiguration
                } else {
                    null
                }
                if (authConfig != null) {
                    if (dispatchEndSession) {
                        Logger.d(Pair.create("OpenIDConnectManager", "logout"), "OIDC|OPEN_ID_CONNECT", " dispatch endSession")
                        val redirectUriValue = PreferenceStoreFactory.getPreferences(coreState.context).getString("oidc_redirect_uri", null)
                        // When no redirect preference is stored, or it is empty, the end-session
                        // request carries no post-logout redirect URI.
                        val postLogoutRedirectUri = if (!redirectUriValue.isNullOrEmpty()) Uri.parse(redirectUriValue) else null
                        // AppAuth's builder gives the request a random state and checks the extra
                        // "confirm" parameter against the built-in end-session parameters, so it
                        // cannot override one of them.
                        val endSessionRequest = EndSessionRequest.Builder(authConfig)
                            .setIdTokenHint(idToken)
                            .setPostLogoutRedirectUri(postLogoutRedirectUri)
                            .setAdditionalParameters(mapOf("confirm" to "1"))
                            .build()
                        // The end-session intent is built by the shared AuthorizationService and
                        // sent to this bus's listeners as OpenIDLogoutSession. dispatch() runs
                        // whether or not the event was sent.
                        val logoutIntent = authServiceLazy.value.getEndSessionRequestIntent(endSessionRequest)
                        dispatchEvent(AccountEvents.OpenIDLogoutSession(logoutIntent))
                    }
                    dispatch()
                } else {
                    Logger.d(Pair.create("OpenIDConnectManager", "logout"), "OIDC|OPEN_ID_CONNECT", " authServiceConfig is null , send success")
                    callbackDispatcher()
                }
            } else {
                Logger.d(Pair.create("OpenIDConnectManager", "logout"), "OIDC|OPEN_ID_CONNECT", " idToken is null send success")
                callbackDispatcher()
            }
        }
    }

    /**
     * Starts discoveryTask on an IO coroutine unless one is already marked as running. The flag is
     * set here, before the launch, and this method does not clear it. failWithError is passed
     * through unchanged, and the failure lambda casts its argument to OpenIDError.
     */
    fun launchDiscoveryTask(
        failWithError: Boolean,
        callbackDispatcher: (Any?) -> Unit,
        callbackFailure: (OpenIDError) -> Unit
    ) {
        if (discovering) {
            Logger.i(Pair("OpenIDConnectManager", "launchDiscoveryTask"), "OIDC|OPEN_ID_CONNECT", " discovery task is already ongoing")
            return
        }
        discovering = true
        CoroutineScope(Dispatchers.IO).launch { discoveryTask(failWithError, callbackDispatcher) { callbackFailure(it as OpenIDError) } }
    }

    /** Told when the access token changed (the one instance authServiceProvider builds). */
    val accessTokenChange: AccessTokenChange
        get() = authServiceProvider.value as AccessTokenChange

    /** The last discovery task scheduled on the discovery timer (cancelled at logout). */
    var refreshTimerTask: TimerTask? = null

    /**
     * Runs discovery after delay ms on the discovery timer; once it succeeds the session expired
     * event is sent, a failure goes to the callback (a function of the error).
     */
    fun scheduleDiscovery(callback: Any?, delay: Long) {
        // Only the newest scheduled task is kept in refreshTimerTask, so reset() can cancel only
        // that one.
        val task = DelayedActionTask(callback, 0)
        refreshTimerTask = task
        discoveryTimer.schedule(task, delay)
    }

    /** Drops the cancelled tasks still queued on the discovery timer. */
    fun cancelPendingTasks() {
        // Timer.purge only removes tasks that are already cancelled from the queue; tasks still
        // pending keep their schedule.
        discoveryTimer.purge()
    }

    /**
     * Retries the configuration service (a silent discovery fetch) after retryDelay seconds on the
     * discovery timer: a success clears the delay and runs discovery, which ends in the session
     * expired event (RetryConfServiceSuccess); a failure adds 2 to the delay and retries
     * (RetryConfServiceFailure).
     */
    fun retry(manager: OpenIDConnectManager) {
        // The timer thread only launches a coroutine, so a slow network fetch does not hold up
        // other tasks on the discovery timer.
        val retryTask = object : TimerTask() {
            override fun run() {
                // The TimerTask itself is captured so that the success and failure handlers get
                // the task that triggered them.
                val task = this
                CoroutineScope(Dispatchers.IO).launch {
                    val fetched = try {
                        // Any exception from discover, including a missing discovery URI,
                        // collapses to false and goes to the failure handler with code 8.
                        manager.discover()
                        true
                    } catch (e: Exception) {
                        false
                    }
                    // The handlers run on Dispatchers.Main.
                    withContext(Dispatchers.Main) {
                        if (fetched) RetryConfServiceSuccess(task, manager)()
                        else RetryConfServiceFailure(task, manager)(OpenIDError(8, "Unknown error, please try again"))
                    }
                }
            }
        }
        refreshTimerTask = retryTask
        discoveryTimer.schedule(retryTask, TimeUnit.SECONDS.toMillis(retryDelay))
    }

    /**
     * Runs discovery again after the retry backoff (seconds). For the manager (a failed token
     * refresh, whose handler already added 2 to the backoff) a failure goes to a new
     * RefreshFailureHandler; any other callback (a function of the error) gets the failure, and
     * the backoff grows by 2 here.
     */
    fun retryDiscovery(callback: Any?) {
        // Passing the manager itself marks the refresh path. Its RefreshFailureHandler has already
        // grown the backoff, so the backoff is not raised again here.
        val onFail = if (callback is OpenIDConnectManager) {
            RefreshFailureHandler(callback)
        } else {
            synchronized(this) { retryBackoff += 2L }
            callback
        }
        // The backoff is in seconds. For example, a backoff of 2 schedules discovery 2000 ms
        // later.
        scheduleDiscovery(onFail, TimeUnit.SECONDS.toMillis(retryBackoff))
    }

    /**
     * Ends the retrying (a new session, or a discovery failure that cannot recover): the pending
     * retry is cancelled, the backoff counters are cleared and no discovery or refresh counts as
     * running any more.
     */
    fun reset() {
        // The task is cancelled first so that purge() can then remove it from the timer queue.
        refreshTimerTask?.cancel()
        refreshTimerTask = null
        cancelPendingTasks()
        // The counters are cleared under the object's monitor, the same one retryDiscovery uses
        // when it adds to the backoff.
        synchronized(this) {
            retryDelay = 0L
            retryBackoff = 0L
            dropOutRetryCounter = 0
        }
        discovering = false
        refreshing = false
    }

    /** The refresh-in-progress flag, under the name the refresh failure handler uses. */
    var isRefreshingToken: Boolean
        get() = refreshing
        set(value) {
            refreshing = value
        }

    /** Runs discovery (launchDiscoveryTask) with the given success and failure handlers. */
    fun runDiscovery(failWithError: Boolean, onSuccess: (Any?) -> Any?, onFailure: (OpenIDError) -> Any?) =
        launchDiscoveryTask(failWithError, { onSuccess(it) }, { onFailure(it) })

    /**
     * The OIDC session is no longer valid: discovery runs again and, once it succeeds, the session
     * expired event carries the login redirect intent (handlers 19 and 21).
     */
    fun invalidateOpenIDConnectStatus() =
        runDiscovery(true, app.call.dispatch.CallbackDispatcher(19), app.call.dispatch.CallbackDispatcher(21))

    /**
     * Returns 1 when the authentication_method preference is false or missing. It returns 2 when
     * the cached or stored auth state has no authorizationException and holds an access or ID
     * token, whether or not that token has expired. Otherwise it returns 3 and starts a refresh.
     */
    fun getLoginStatus(): Int {
        val coreState = SdkEnvironment.sdkState
        if (!PreferenceStoreFactory.getPreferences(coreState.context).getBoolean("authentication_method", false)) {
            return 1
        }
        var authState = AuthStateManager.cachedAuthState
        if (authState == null) {
            val serializedState = PreferenceStoreFactory.getPreferences(coreState.context).getString("oidc_auth_state", null)
            if (serializedState != null) {
                // The cache is filled from the saved JSON only when it is empty. A malformed
                // string makes AuthState.jsonDeserialize throw JSONException out of this method.
                AuthStateManager.cachedAuthState = AuthState.jsonDeserialize(serializedState)
            }
            authState = AuthStateManager.cachedAuthState
        }
        if (authState?.let { it.authorizationException == null && (it.accessToken != null || it.idToken != null) } == true) {
            return 2
        }
        if (!refreshing) {
            // The refresh is launched rather than run inline, so 3 returns at once.
            // refreshAccessToken checks the flag again, so two launches made close together still
            // start only one refresh.
            CoroutineScope(Dispatchers.Main).launch { refreshAccessToken() }
        }
        return 3
    }

    fun dispose() {
        // The outer lock comes first and the lazy's own lock second, nested, so disposing the
        // service and clearing the cached instance happen as one step.
        synchronized(lock) {
            authServiceLazy.value.dispose()
            // reset the cached service so that a new one is created on next use
            synchronized(authServiceLazy.lock) {
                authServiceLazy.reset()
            }
        }
    }

    /**
     * Builds the browser intent for a fresh login. It needs a service configuration, a non-empty
     * client id and a redirect URI; if any of these is missing it returns null. The request uses
     * the authorization code flow.
     */
    fun getAuthorizationRedirectIntent(): Intent? {
        var authState = AuthStateManager.cachedAuthState
        if (authState == null) {
            val serializedState = PreferenceStoreFactory.getPreferences(SdkEnvironment.sdkState.context).getString("oidc_auth_state", null)
            if (serializedState != null) {
                AuthStateManager.cachedAuthState = AuthState.jsonDeserialize(serializedState)
            }
            authState = AuthStateManager.cachedAuthState
        }
        val conf = if (authState != null) {
            val lastResponse = authState.lastAuthorizationResponse
            if (lastResponse != null) lastResponse.request.configuration else authState.authorizationServiceConfiguration
        } else {
            null
        }
        val coreState = SdkEnvironment.sdkState
        val clientID = PreferenceStoreFactory.getPreferences(coreState.context).getString("oidc_client_id", null)
        val redirectUriValue = PreferenceStoreFactory.getPreferences(coreState.context).getString("oidc_redirect_uri", null)
        val redirectUri = if (!redirectUriValue.isNullOrEmpty()) Uri.parse(redirectUriValue) else null
        if (conf != null && !clientID.isNullOrEmpty() && redirectUri != null) {
            Logger.i(Pair("OpenIDConnectManager", "getAuthorizationRedirectIntent"), "OIDC|OPEN_ID_CONNECT", "Start the authorizationRedirectIntent")

            // AppAuth's builder makes the random state and nonce and the PKCE code verifier (its
            // challenge S256 when SHA-256 is available, plain otherwise).
            val builder = AuthorizationRequest.Builder(conf, clientID, ResponseTypeValues.CODE, redirectUri)
                .setPrompt("login")
            val scopeValue = PreferenceStoreFactory.getPreferences(coreState.context).getString("oidc_auth_scope", null)
            if (!TextUtils.isEmpty(scopeValue)) {
                // Scopes are split on runs of spaces, so "openid  profile " gives ["openid",
                // "profile"]; an empty or null preference leaves the scope out.
                builder.setScopes(scopeValue!!.split(" +".toRegex()).filter { it.isNotEmpty() })
            }
            // The intent comes from the shared AuthorizationService. Its result comes back through
            // register.
            return authServiceLazy.value.getAuthorizationRequestIntent(builder.build())
        }
        Logger.i(Pair("OpenIDConnectManager", "getAuthorizationRedirectIntent"), "OIDC|OPEN_ID_CONNECT", "authServiceConfig is null")
        return null
    }

    /**
     * Starts a token refresh unless one is already running, and sets refreshing, which is not
     * cleared here. If a refresh token exists and the user is authorized, refreshTokenTask runs on
     * an IO coroutine and reports to RefreshAccessTokenResult or RefreshFailureHandler. Otherwise
     * the failure handler gets error 1 (not authorized) or, after the auth state has been cleared,
     * error 7 (no refresh token).
     */
    fun refreshAccessToken() {
        Logger.i(Pair("OpenIDConnectManager", "refreshAccessToken"), "OIDC|OPEN_ID_CONNECT", "Starting the refresh access token work flow...")
        if (refreshing) {
            Logger.i(Pair("OpenIDConnectManager", "refreshAccessToken"), "OIDC|OPEN_ID_CONNECT", " token is already refreshing ")
            return
        }
        refreshing = true
        val onRefreshed = RefreshAccessTokenResult
        val onRefreshFailed = RefreshFailureHandler(this)
        val refreshToken = AuthStateManager.getAuthState()?.refreshToken
        if (!refreshToken.isNullOrEmpty()) {
            // Only a false result reports error 1; any other result starts the refresh.
            if (AuthStateManager.isAuthorized() == false) {
                Logger.i(Pair("OpenIDConnectManager", "refreshToken"), "OIDC|OPEN_ID_CONNECT", " not authorized , user has to login")
                reportOpenIdError(1, "Session expired!, please login", onRefreshFailed)
            } else {
                Logger.i(Pair("OpenIDConnectManager", "refreshToken"), "OIDC|OPEN_ID_CONNECT", "Access token is expired, retry refresh access token immediately ")
                CoroutineScope(Dispatchers.IO).launch { refreshTokenTask(this@OpenIDConnectManager, onRefreshFailed, onRefreshed) }
            }
        } else {
            // The auth state is cleared first, so the failure handler and the next getLoginStatus
            // see no state at all.
            AuthStateManager.updateAuthState(null)
            Logger.i(Pair("OpenIDConnectManager", "refreshToken"), "OIDC|OPEN_ID_CONNECT", "Invalid data, the refreshToken is empty")
            reportOpenIdError(7, "Invalid token, please try discovery flow", onRefreshFailed)
        }
    }
}
