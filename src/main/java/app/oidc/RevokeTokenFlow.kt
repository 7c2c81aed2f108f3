/*
 * Revokes the token against the provider's revocation endpoint and reports the result on the main
 * dispatcher. buildRequest turns the service configuration JSON and the stored client id into a
 * request object or null. revokeTokenRequest then runs its revoke on the IO dispatcher. A revoked
 * status invokes function with LOGOUT_USER_FROM_OIDC. A revoke error, or a null request or result,
 * sends LOGIN_OIDC_REVOKE_TOKEN_ERROR through callback.
 */
package app.oidc

import android.util.Pair
import app.util.CallbackWrapper
import app.util.FunctionWrapper
import com.dormeren.smartms.lib.core.data.provider.ProcessAttachmentDataProvider
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import app.prefs.PreferenceStoreFactory
import revoke.RevokeResult
import revoke.RevokeStatus.OP_REVOKED
import revoke.RevokeStatus.OP_REVOKED_ERROR
import java.net.MalformedURLException
import java.net.URL

suspend fun revokeTokenFlow(result: JSONObject, callback: CallbackWrapper, function: FunctionWrapper) {
    val clientId = PreferenceStoreFactory.getPreferences(SdkEnvironment.sdkState.context).getString("oidc_client_id", null)
    val authState = AuthStateManager.authState
    // A null request means buildRequest has already logged why. The let then skips the network
    // call and revokeResult stays null, which takes the error branch below.
    val request = buildRequest(result, clientId)
    val revokeResult = request?.let { revokeTokenRequest(it) }
    Logger.d(
        Pair.create("OpenIDConnectManager", "doRevoke"),
        "OIDC|OPEN_ID_CONNECT",
        "revokeResult.status = ${revokeResult?.status} ",
    )
    if (revokeResult != null) {
        // Only these two statuses are matched; a status that matches neither invokes neither
        // wrapper.
        when (revokeResult.status) {
            OP_REVOKED -> withContext(Dispatchers.Main) {
                callbackInvokeCoroutine(RequestId.LOGOUT_USER_FROM_OIDC, function)
            }
            OP_REVOKED_ERROR -> withContext(Dispatchers.Main) {
                errorReportingCoroutine(callback, RequestId.LOGIN_OIDC_REVOKE_TOKEN_ERROR)
            }
        }
    } else {
        withContext(Dispatchers.Main) {
            errorReportingCoroutine(callback, RequestId.LOGIN_OIDC_REVOKE_TOKEN_ERROR)
        }
    }
}

private fun buildRequest(serviceConfig: JSONObject, clientId: String?): ProcessAttachmentDataProvider? {
    val revokeEndpoint: String
    try {
        // revocation_endpoint is tried first, then revoke_endpoint. optString with a default does
        // not return null, so the !! below holds.
        var endpoint: String? = serviceConfig.optString("revocation_endpoint", "")
        if (endpoint!!.isEmpty()) {
            endpoint = serviceConfig.optString("revoke_endpoint")
        }
        // optString without a default yields an empty string when revoke_endpoint is also missing,
        // so this check catches both keys being absent.
        if (endpoint.isNullOrEmpty()) {
            Logger.e(
                Pair("RevokeTokenRequest", "build"),
                "OID|OIDC|OpenID|OPEN_ID_CONNECT",
                "Revocation EndPoint should not be null",
            )
            return null
        }
        revokeEndpoint = endpoint
    } catch (e: JSONException) {
        Logger.e(
            Pair("RevokeTokenRequest", "build"),
            e,
            "OID|OIDC|OpenID|OPEN_ID_CONNECT",
            "Invalid REVOKE_ENDPOINT_KEY",
        )
        return null
    }
    // The client id is checked only after the endpoint, so a missing endpoint is the failure
    // logged when both are absent.
    if (clientId.isNullOrEmpty()) {
        Logger.e(
            Pair("RevokeTokenRequest", "build"),
            "OID|OIDC|OpenID|OPEN_ID_CONNECT",
            "clientId should not be null",
        )
        return null
    }
    val url = try {
        // re-encode the endpoint as UTF-8 before building the URL
        val bytes = revokeEndpoint.toByteArray(Charsets.UTF_8)
        URL(String(bytes, Charsets.UTF_8))
    } catch (e: MalformedURLException) {
        Logger.e(
            Pair("RevokeTokenRequest", "build"),
            e,
            "OID|OIDC|OpenID|OPEN_ID_CONNECT",
            "Invalid url",
        )
        return null
    }
    // url and clientId are both non-null here. Every failure above returns null rather than
    // throwing.
    return ProcessAttachmentDataProvider(url, clientId)
}

private suspend fun revokeTokenRequest(request: ProcessAttachmentDataProvider): RevokeResult? {
    Logger.d(
        Pair("RevokeTokenRequest", "performRequest"),
        "OID|OIDC|OpenID|OPEN_ID_CONNECT",
        "perform RevokeTokenRequest",
    )
    // revoke runs on the IO dispatcher so the caller's dispatcher is not blocked. Its result,
    // possibly null, is returned unchanged.
    return withContext(Dispatchers.IO) {
        request.revoke()
    }
}
