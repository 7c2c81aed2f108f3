/*
 * Drives OpenID Connect login and session handling for the UI by calling STWOpenIDConnectManager
 * and turning each of its callbacks into a value on a private MutableStateFlow, exposed read-only
 * as a StateFlow. At construction it subscribes to session expiry and logout events and forwards
 * them to handleOpenIdSessionEvent. Launcher results enter through
 * handleOpenIDLoginLauncherResult, which chooses between starting a new session and completing a
 * login. The _waitingForExpirationResult flag is shared with the event handler and is cleared when
 * a new-session attempt finishes, whatever its outcome.
 */
package app.dispatch3

import android.content.Intent
import android.util.Pair
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.account.STWOpenIDConnectManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import voip.viewmodel.DisposableViewModel
import kotlin.coroutines.resume

open class OpenIdViewModel : DisposableViewModel() {

    /**
     * While true, expiry events are logged but not republished to openIDSessionExpiredFlow. Both
     * startNewSession callbacks reset it to false.
     */
    internal var _waitingForExpirationResult = false

    /**
     * Each ViewState flow here starts as LoadingState, so a collector sees loading until the
     * matching manager callback replaces the value.
     */
    private val _startLoginState = MutableStateFlow<ViewState>(LoadingState.INSTANCE)
    val openIDStartLoginState: StateFlow<ViewState> = _startLoginState.asStateFlow()

    private val _completeLoginState = MutableStateFlow<ViewState>(LoadingState.INSTANCE)
    val openIDCompleteLoginState: StateFlow<ViewState> = _completeLoginState.asStateFlow()

    private val _confirmLoginState = MutableStateFlow<ViewState>(LoadingState.INSTANCE)
    val openIDConfirmLoginState: StateFlow<ViewState> = _confirmLoginState.asStateFlow()

    /**
     * Null until a launcher result is reported. After that it is true when the launcher returned
     * data and false when it returned none.
     */
    internal val _loginLauncherResult = MutableStateFlow<Boolean?>(null)
    val openIDLoginLauncherResult: StateFlow<Boolean?> = _loginLauncherResult.asStateFlow()

    private val _startSessionState = MutableStateFlow<ViewState>(LoadingState.INSTANCE)
    val openIDStartSessionState: StateFlow<ViewState> = _startSessionState.asStateFlow()

    private val _endSessionState = MutableStateFlow<ViewState>(LoadingState.INSTANCE)
    val openIDEndSessionState: StateFlow<ViewState> = _endSessionState.asStateFlow()

    /**
     * Holds the redirect intent from the latest expiry event and stays null until one arrives. As
     * a StateFlow it keeps only the last intent and does not re-emit an equal one.
     */
    internal val _sessionExpired = MutableStateFlow<Intent?>(null)
    val openIDSessionExpiredFlow: StateFlow<Intent?> = _sessionExpired.asStateFlow()

    /**
     * Same pattern as the expiry flow, but fed by logout events with the end-session redirect
     * intent.
     */
    internal val _sessionLogout = MutableStateFlow<Intent?>(null)
    val openIDSessionLogoutFlow: StateFlow<Intent?> = _sessionLogout.asStateFlow()

    init {
        // Subscribes for exactly the two event types the handler matches. The subscription is
        // registered through addDisposable rather than kept in a field.
        addDisposable(STWOpenIDConnectManager.subscribeFor(arrayOf("account.oidc.session.expired", "account.oidc.session.logout")) { event -> this.handleOpenIdSessionEvent(event) });

    }

    fun updateWaitingForExpirationResult(value : Boolean){
        _waitingForExpirationResult = value
    }

    fun emitLoginLauncherResult(value: Boolean) {
        // The write happens inside a viewModelScope coroutine, so it only takes effect while that
        // scope is alive.
        viewModelScope.launch () {
            _loginLauncherResult.value = value
        }
    }

    /**
     * The result of an OpenID launcher: reported to openIDLoginLauncherResult, then, when data came
     * back, a session restart starts the new session, while a login is completed and followed by
     * onLoginCompleted.
     */
    fun handleOpenIDLoginLauncherResult(data: Intent?, isSessionRestart: Boolean, onLoginCompleted: (() -> Unit)?) {
        // The result is reported before the null check, so a launcher that returned no data still
        // emits false.
        emitLoginLauncherResult(data != null)
        // With no data nothing else runs, so _waitingForExpirationResult keeps whatever value it
        // had.
        if (data == null) return
        if (isSessionRestart) {
            startNewSession(data)
        } else {
            completeLogin(data)
            // onLoginCompleted runs as soon as completeLogin returns, regardless of which of the
            // manager callbacks has fired by then.
            onLoginCompleted?.invoke()
        }
    }

    /**
     * Asks the manager to begin login with the given redirect scheme. A failure is published as
     * OpenIdFailureState carrying the error, and a ready redirect is published as IntentAction
     * wrapping the intent to launch.
     */
    fun startLogin(authRedirectScheme: String) {
        STWOpenIDConnectManager.startLogin(authRedirectScheme,
            onFail = { error ->
                STWLoggerHelper.LOGGER.e(Pair.create("OpenIDViewModel", "startLogin"), "OpenID", "Error with code: ${error.code}, and message: ${error.message}")
                _startLoginState.update {
                    OpenIdFailureState(error)
                }
            },
            onStartLoginRedirect = { intent ->
               STWLoggerHelper.LOGGER.i(Pair.create("OpenIDViewModel", "startLogin"), "OpenID", "Launching the OpenID Connect method")
               _startLoginState.update {
                   IntentAction(intent)
               }
            })
    }

    fun startNewSession(data: Intent){
        // The application context is used here, not an Activity, so the call does not depend on
        // any screen being alive.
        val context = MainApplication.context
        // Both callbacks clear _waitingForExpirationResult before publishing, so expiry events
        // flow again after either outcome. Only the value placed on openIDStartSessionState
        // differs, with a failure carrying the error in OpenIdFailureState.
        STWOpenIDConnectManager.startNewSession(context, data,
            onSuccess = {
                STWLoggerHelper.LOGGER.d(Pair.create("OpenIDViewModel", "startNewSession"), TAG, "successfully started OpenID session")
                // updates the hot flow after success
                updateWaitingForExpirationResult(false)
                _startSessionState.update {
                    ErrorState.INSTANCE
                }
            },
            onFail = {error->
                STWLoggerHelper.LOGGER.e(Pair.create("OpenIDViewModel", "startNewSession"), TAG, "Error while starting a new OpenID session with code: ${error.code} and message: ${error.message}")
                // updates the hot flow after failure
                updateWaitingForExpirationResult(false)
                _startSessionState.update {
                    OpenIdFailureState(error)
                }
            })
    }

    fun completeLogin(data: Intent) {
        val context = MainApplication.context
        // Each of the four manager callbacks replaces openIDCompleteLoginState with its own value.
        // This lets collectors follow the phases: success, synchronization started,
        // synchronization finished, or failure with the error.
        STWOpenIDConnectManager.completeLogin(context, data,
            onSuccess = {
                STWLoggerHelper.LOGGER.i(Pair.create("OpenIDViewModel", "completeLogin"),TAG, "onSuccess")
                _completeLoginState.update {
                    ErrorState.INSTANCE
                }
            },
            onSynchronizationStarted = {
                STWLoggerHelper.LOGGER.i(Pair.create("OpenIDViewModel", "completeLogin"),TAG, "onSynchronizationStarted")
                _completeLoginState.update {
                    SuccessState.INSTANCE
                }},
            onSynchronizationFinished = {
                STWLoggerHelper.LOGGER.i(Pair.create("OpenIDViewModel", "completeLogin"),TAG, "onSynchronizationFinished")
                _completeLoginState.update {
                    EmptyState.INSTANCE
                }
            },
            onFail = {
                    error->
                STWLoggerHelper.LOGGER.e(Pair.create("OpenIDViewModel", "completeLogin"), TAG, "Error with code: ${error.code}, and message: ${error.message}")
                _completeLoginState.update {
                    OpenIdFailureState(error)
                }
            })
    }

    fun confirmLogin() {
        val context = MainApplication.context
        // Follows the same callback-to-state pattern as completeLogin, but needs no intent and
        // publishes to openIDConfirmLoginState.
        STWOpenIDConnectManager.confirmLogin(context,
            onSuccess = {
                STWLoggerHelper.LOGGER.i(Pair.create("OpenIDViewModel", "confirmLogin"), TAG, "onSuccess")
                _confirmLoginState.update {
                    ErrorState.INSTANCE
                }
            },
            onSynchronizationStarted = {
                STWLoggerHelper.LOGGER.i(Pair.create("OpenIDViewModel", "confirmLogin"),TAG, "onSynchronizationStarted")
                _confirmLoginState.update {
                    SuccessState.INSTANCE
                }},
            onSynchronizationFinished = {
                STWLoggerHelper.LOGGER.i(Pair.create("OpenIDViewModel", "confirmLogin"),TAG, "onSynchronizationFinished")
                _confirmLoginState.update {
                    EmptyState.INSTANCE
                }
            },
            onFail = {
                    error->
                STWLoggerHelper.LOGGER.e(Pair.create("OpenIDViewModel", "confirmLogin"), TAG, "Error with code: ${error.code}, and message: ${error.message}")
                _confirmLoginState.update {
                    OpenIdFailureState(error)
                }
            })
    }

    fun endSession(data: Intent){
        // The launched coroutine only waits for the outcome. The states are set in the callbacks,
        // and the value the continuation resumes with is discarded.
        viewModelScope.launch {
            // runCatching captures any exception thrown while starting or awaiting the call,
            // including cancellation, so none of it reaches viewModelScope.
            kotlin.runCatching {
                // Turns the callback-based endSession into a suspension that lasts until the
                // manager reports success or failure.
                kotlinx.coroutines.suspendCancellableCoroutine { continuation ->
                    _endSessionState.value = LoadingState.INSTANCE
                    // The isActive checks stop a late callback, or a second one, from resuming the
                    // continuation again, which would throw.
                    STWOpenIDConnectManager.endSession(data, onFail = { error ->
                        STWLoggerHelper.LOGGER.e(Pair.create("OpenIDViewModel", "endSession"), TAG, "Error while ending the session with code: ${error.code}, message: ${error.message}")
                        _endSessionState.value = OpenIdFailureState(error)
                        if (continuation.isActive)
                            continuation.resume(EmptyState.INSTANCE)
                    }, onSuccess = {
                        STWLoggerHelper.LOGGER.d(Pair.create("OpenIDViewModel", "endSession"), TAG, "successfully ended OpenID session")
                        _endSessionState.value= ErrorState.INSTANCE
                        if (continuation.isActive)
                            continuation.resume(EmptyState.INSTANCE)
                    })
                }
            }
        }
    }

    fun saveOrganizationId() {
        // Runs the preference write on Dispatchers.IO, off the caller's thread, in a coroutine
        // that is cancelled along with viewModelScope.
        viewModelScope.launch(Dispatchers.IO){
            saveOrganizationIdPreference()
        }
    }

    companion object {
        /**
         * Log tag shared by the session and login log calls in this class.
         */
        private const val TAG = "OpenID"
        private const val CLASS_NAME = "OpenIDViewModel"
    }
}
