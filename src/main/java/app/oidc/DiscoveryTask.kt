package app.oidc

import android.util.Pair
import com.dormeren.smartms.lib.core.internal_ktx.account.oidc.errors.AuthorizationFailureException
import com.dormeren.smartms.lib.core.internal_ktx.account.oidc.errors.OidcRuntimeException
import com.dormeren.smartms.lib.logger.Logger
import app.giphy.util.reportOpenIdError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("ThrowableNotThrown")
suspend fun discoveryTask(autoRetry: Boolean, onSuccess: (Any?) -> Unit, callback: (Any?) -> Unit) {
    try {
        Logger.i(
            Pair("OpenIDConnectManager", "launchDiscoveryTask"),
            "OIDC|OPEN_ID_CONNECT",
            "OIDC discover work flow started with autoRetry = $autoRetry ...",
        )
        // The configuration is saved before startAuthorizationIntent runs, so the next step can
        // read it.
        AuthStateManager.saveConfiguration(OpenIDConnectManager.discover())
        Logger.i(
            Pair("OpenIDConnectManager", "launchDiscoveryTask"),
            "OIDC|OPEN_ID_CONNECT",
            "OIDC discover work flow finished...",
        )

        withContext(Dispatchers.Main) {
            startAuthorizationIntent(onSuccess, callback)
        }
    } catch (authError: AuthorizationFailureException) {
        // The discovering flag is cleared on an authorization failure and on a runtime exception.
        // The success path clears it in startAuthorizationIntent.
        OpenIDConnectManager.discovering = false
        Logger.e(
            Pair("OpenIDConnectManager", "launchDiscoveryTask"),
            authError,
            "OIDC|OPEN_ID_CONNECT",
            "Error occurred when starting the OIDC discover work flow",
        )
        withContext(Dispatchers.Main) {
            discoveryErrorHandler(authError, callback, autoRetry)
        }
    } catch (rex: OidcRuntimeException) {
        OpenIDConnectManager.discovering = false
        Logger.e(
            Pair("OpenIDConnectManager", "launchDiscoveryTask"),
            rex,
            "OIDC|OPEN_ID_CONNECT",
            "Error occurred when starting the OIDC discover work flow",
        )
        // This path clears the discovering flag but does not retry.
        reportOpenIdError(4, "Discovery URL is null, please try again", callback)
    }
}

/**
 * Fetches the authorization redirect intent and passes it to onIntent, or reports an error (code 4)
 * through onError. The discovering flag is cleared on both paths, so a failed fetch does not leave
 * discovery marked as running.
 */
private fun startAuthorizationIntent(onIntent: (Any?) -> Unit, onError: (Any?) -> Unit) {
    val authorizationRedirectIntent = OpenIDConnectManager.getAuthorizationRedirectIntent()
    OpenIDConnectManager.discovering = false
    if (authorizationRedirectIntent != null) {
        onIntent(authorizationRedirectIntent)
    } else {
        reportOpenIdError(4, "Invalid data error occurred, please try again", onError)
    }
}
