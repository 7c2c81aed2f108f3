/*
 * Runs OIDC discovery once, saves the result in AuthStateStore and routes the outcome to follow-up
 * handlers, which run on the main dispatcher. Success passes onStartLoginRedirect and onFail to
 * the success handler. An ApplicationException goes to the application-failure handler together
 * with autoRetry. A GenericException clears the stored state, then either retries discovery or
 * reports error code 4 through onFail, depending on autoRetry.
 */
package com.dormeren.smartms.lib.core.internal_ktx.account.oidc

import app.oidc.OpenIDConnectManager
import android.content.Intent
import android.util.Pair
import authstate.AuthStateStore
import com.dormeren.smartms.lib.core.api_ktx.account.OpenIDError
import com.dormeren.smartms.lib.core.internal_ktx.account.oidc.errors.ApplicationException
import com.dormeren.smartms.lib.core.internal_ktx.account.oidc.errors.GenericException
import com.dormeren.smartms.lib.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.giphy.util.reportOpenIdError

internal class LaunchDiscoveryTask(private val manager: OpenIDConnectManager,
                                   private val autoRetry: Boolean,
                                   private val onStartLoginRedirect: (Intent) -> Unit,
                                   private val onFail: (OpenIDError) -> Unit) {

    suspend fun run() {
        try {
            Logger.i(Pair("OpenIDConnectManager", "launchDiscoveryTask"), "OIDC|OPEN_ID_CONNECT", "OIDC discover work flow started with autoRetry = $autoRetry ...")
            // The new state is saved before any handler is dispatched, so it is already in place
            // when the success path runs.
            AuthStateStore.update(OpenIDConnectManager.runDiscovery(manager))
            Logger.i(Pair("OpenIDConnectManager", "launchDiscoveryTask"), "OIDC|OPEN_ID_CONNECT", "OIDC discover work flow finished...")
            withContext(Dispatchers.Main) { launchDiscoveryTaskSuccess(manager, onStartLoginRedirect, onFail) }
        } catch (e: ApplicationException) {
            Logger.e(Pair("OpenIDConnectManager", "launchDiscoveryTask"), e, "OIDC|OPEN_ID_CONNECT", "Error occurred when starting the OIDC discover work flow")
            withContext(Dispatchers.Main) { launchDiscoveryTaskApplicationFailure(e, autoRetry, onFail, manager) }
        } catch (e: GenericException) {
            Logger.e(Pair("OpenIDConnectManager", "launchDiscoveryTask"), e, "OIDC|OPEN_ID_CONNECT", "Error occurred when starting the OIDC discover work flow")
            // With the state cleared, a later LogoutCallback finds no configuration and completes
            // without a redirect.
            AuthStateStore.update(null)
            when (autoRetry) {
                true -> withContext(Dispatchers.Main) { launchDiscoveryTaskRetry(manager) }
                false -> reportOpenIdError(4, "Discovery URL is null, please try again", onFail)
            }
        }
    }
}
